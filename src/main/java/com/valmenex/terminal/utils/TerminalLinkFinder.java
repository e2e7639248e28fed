/*
 * Finds URLs near a tapped cell of the terminal screen. findUrlsAt joins the row above, the given
 * row and the row below into one string. It then appends text from later rows while a word runs
 * past the right edge, and findUrls matches links in that text. Positions in the joined text map
 * back to rows and columns by dividing by columnCount, which holds because toChars yields exactly
 * one character per cell.
 */
package com.valmenex.terminal.utils;

import app.terminal.core.session.TerminalSession;
import app.terminal.screen.ElementUtils;
import app.terminal.screen.ScreenElement;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TerminalLinkFinder {

    /**
     * Grid indexed [row][column]; rowCount and columnCount are taken from it once, so the
     * constructor needs at least one row.
     */
    private ScreenElement[][] cells;
    private int rowCount;
    private int columnCount;

    public TerminalLinkFinder(TerminalSession terminalSession) {
        this.cells = terminalSession.getEmulator().getAllCells();
        this.rowCount = cells.length;
        this.columnCount = cells[0].length;
    }

    private String extendWord(String word, char[] lineChars, ScreenElement[][] cells, int startRow, int rowIndex) {
        // Looks at the last character of the row below the given one, clamped to that row's
        // length. A space there means the word ended, so nothing is appended. The walk also stops
        // once startRow + rowIndex passes the last row.
        int charIndex = columnCount - 1 >= lineChars.length ? lineChars.length - 1 : columnCount - 1;
        if (lineChars[charIndex] == ' ' || startRow >= rowCount - rowIndex) {
            return word;
        }
        String line = String.valueOf(toChars(cells[startRow + rowIndex]));
        Matcher spaceMatcher = Pattern.compile("\\s").matcher(line);
        // A row with no whitespace is appended whole and recursion moves one row down; the end
        // check keeps testing the same lineChars.
        if (!spaceMatcher.find()) {
            word += line;
            return extendWord(word, lineChars, cells, startRow, rowIndex + 1);
        }
        // Otherwise only the text before the first whitespace is added. A row that begins with
        // whitespace splits into an empty first element, so nothing is added.
        String[] lines = line.split("\\s+");
        if (lines.length > 0) {
            return word + lines[0];
        }
        return word;
    }

    private char[] toChars(ScreenElement[] cells) {
        if (cells == null) {
            return null;
        }

        char[] chars = new char[cells.length];

        // Grouping by style does not change the output: each cell still writes its own character
        // at its own index, and a null or differently styled next cell just starts a new run.
        for (int index = 0; index < cells.length; ) {
            ScreenElement curCell = cells[index];
            int charsIndex = index;
            chars[charsIndex] = ElementUtils.getChar(curCell);
            // Copy the following cells while they keep the current cell's style.
            int cellOffset = 1;
            while (index + cellOffset < cells.length) {
                ScreenElement nextCell = cells[index + cellOffset];
                char nextChar = ElementUtils.getChar(nextCell);
                if (curCell == null || !curCell.hasSameStyle(nextCell)) {
                    break;
                }
                charsIndex++;
                chars[charsIndex] = nextChar;
                cellOffset++;
            }
            index += cellOffset;
        }

        return chars;
    }

    private ArrayList<String> findUrls(int col, String lines) {
        ArrayList<String> urls = new ArrayList<String>();
        for (Matcher matcher = Pattern.compile("\\(?\\b(https?://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]").matcher(lines); matcher.find(); ) {
            // Column of the match start and end within its row, widened by two cells on each side.
            // With columnCount 80, a match starting at offset 85 gives start 85 % 80 - 2 = 3.
            int start = matcher.start() % columnCount - 2;
            int end = matcher.end() % columnCount + 2;

            double startLine = matcher.start() * 1.0 / columnCount;
            double endLine = matcher.end() * 1.0 / columnCount;

            // Pattern "." with RoundingMode.DOWN keeps only the integer part, so the two strings
            // compare the row numbers of the match start and end.
            DecimalFormat df = new DecimalFormat(".");
            df.setRoundingMode(RoundingMode.DOWN);

            String url = matcher.group();

            if (url.startsWith("(") && url.endsWith(")")) {
                url = url.substring(1, url.length() - 1);
            }

            int tapRow = col / columnCount;
            int tapCol = col % columnCount;
            int startRow = matcher.start() / columnCount;
            int endRow = matcher.end() / columnCount;

            // A one-row match needs the same row and a column inside the widened span. A multi-row
            // match accepts the start row right of its start, the end row left of its end, or any
            // row in between.
            if (df.format(startLine).equals(df.format(endLine))) {
                if (startRow == tapRow && start <= tapCol && tapCol <= end) {
                    urls.add(url);
                }
            } else if ((startRow == tapRow && start <= tapCol) || (endRow == tapRow && tapCol <= end)
                    || (startRow < tapRow && tapRow < endRow)) {
                urls.add(url);
            }
        }

        return urls;
    }

    public ArrayList<String> findUrlsAt(int col, int row) {
        // A row past the grid yields an empty list.
        if (row >= rowCount) {
            return new ArrayList<String>();
        }

        String lines = "";

        if (row > 0) {
            lines = lines.concat(String.valueOf(toChars(cells[row - 1])));
        }

        if (row < rowCount) {
            lines = lines.concat(String.valueOf(toChars(cells[row])));
        }

        if (row + 1 < rowCount) {
            char[] lineChars = toChars(cells[row + 1]);
            String line = String.valueOf(lineChars);
            lines = lines.concat(line);
            // Extension starts two rows below the given row (rowIndex 2), just past the row
            // already joined.
            lines = extendWord(lines, lineChars, cells, row, 2);
        }

        // The column is capped at the last column index before matching.
        return findUrls(Math.min(col, columnCount - 1), lines);
    }
}
