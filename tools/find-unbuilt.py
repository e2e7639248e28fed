#!/usr/bin/env python3
"""Rewrites sources-not-yet-built.txt with exactly the files of src/main/java that do not compile.

Run from the project's root after `mvn -B -q generate-sources` (AAR classes, R and the classpath).
Starts from every file (less the spare copies `X.2.kt` of classes that stand twice), compiles with
kotlinc, then javac, and leaves out each file with an error until both compile the rest cleanly.
Prints the files that the list gains (the list should only shrink) and those it loses.
"""
import os
import re
import shutil
import subprocess
import sys

ROOT = os.getcwd()
SRC = ROOT + '/src/main/java'
WORK = ROOT + '/target/find-unbuilt'
LIST = ROOT + '/sources-not-yet-built.txt'


def classpath():
    out = WORK + '/deps.txt'
    subprocess.run(['mvn', '-B', '-q', 'dependency:list', '-DoutputFile=' + out,
                    '-DoutputAbsoluteArtifactFilename=true'], check=True)
    jars = [m.group(1) for line in open(out) if ':test' not in line
            for m in [re.search(r'(/\S+\.jar)', line)] if m]
    return ':'.join(jars + [ROOT + '/target/classes'])


def kotlinc_classpath():
    pom = WORK + '/kotlinc-pom.xml'
    open(pom, 'w').write(
        '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        '<groupId>t</groupId><artifactId>kotlinc</artifactId><version>1</version><dependencies>'
        '<dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compiler-embeddable</artifactId>'
        '<version>2.0.21</version></dependency></dependencies></project>')
    subprocess.run(['mvn', '-B', '-q', '-f', pom, 'dependency:build-classpath',
                    '-Dmdep.outputFile=' + WORK + '/kotlinc-cp.txt'], check=True)
    return open(WORK + '/kotlinc-cp.txt').read().strip()


def sources():
    return sorted(os.path.relpath(os.path.join(d, f), SRC) for d, _, fs in os.walk(SRC)
                  for f in fs if f.endswith(('.java', '.kt')))


def copy_tree(files, dest):
    shutil.rmtree(dest, ignore_errors=True)
    for base, names in [(SRC, files), (ROOT + '/target/r-gen', None), (ROOT + '/stubs', None)]:
        for d, _, fs in os.walk(base):
            for f in fs:
                rel = os.path.relpath(os.path.join(d, f), base)
                if names is not None and rel not in names:
                    continue
                os.makedirs(os.path.dirname(os.path.join(dest, rel)), exist_ok=True)
                shutil.copy(os.path.join(d, f), os.path.join(dest, rel))


def failing(output, ext):
    found = set()
    for m in re.finditer(r'^(?:e: )?(?:file://)?(?:' + re.escape(WORK) + r'/)?src/([^\s:]+\.' + ext + r'):\d+(?::\d+)?:? error: ',
                         output, re.M):
        found.add(m.group(1))
    return found


def main():
    os.makedirs(WORK, exist_ok=True)
    cp, kc = classpath(), kotlinc_classpath()
    before = set(l.strip() for l in open(LIST) if l.strip()) if os.path.exists(LIST) else set()
    excluded = set(f for f in before if re.search(r'\.\d\.(kt|java)$', f))
    everything = sources()
    while True:
        built = set(everything) - excluded
        copy_tree(built, WORK + '/src')
        for d in ('kout', 'jout'):
            shutil.rmtree(WORK + '/' + d, ignore_errors=True)
        r = subprocess.run(['java', '-Xmx3g', '-cp', kc, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                            '-d', WORK + '/kout', '-cp', cp, '-jvm-target', '17', '-nowarn', '-no-stdlib',
                            '-no-reflect', WORK + '/src'], capture_output=True, text=True, cwd=WORK)
        bad = failing(r.stdout + r.stderr, 'kt')
        print('kotlinc: %d files fail' % len(bad), flush=True)
        if r.returncode != 0:
            if not bad - excluded:
                sys.exit(r.stdout + r.stderr)
            excluded |= bad
            continue
        javas = [os.path.join(d, f) for d, _, fs in os.walk(WORK + '/src') for f in fs if f.endswith('.java')]
        open(WORK + '/javac-files', 'w').write('\n'.join(javas))
        r = subprocess.run(['javac', '-J-Xmx3g', '-d', WORK + '/jout', '-cp', cp + ':' + WORK + '/kout',
                            '-nowarn', '-Xmaxerrs', '100000', '-XDshould-stop.ifError=FLOW', '-proc:none',
                            '-encoding', 'UTF-8', '@' + WORK + '/javac-files'],
                           capture_output=True, text=True, cwd=WORK)
        bad = failing(r.stdout + r.stderr, 'java')
        print('javac: %d files fail' % len(bad), flush=True)
        if r.returncode != 0:
            if not bad - excluded:
                sys.exit(r.stdout + r.stderr)
            excluded |= bad
            continue
        break
    open(LIST, 'w').write(''.join(f + '\n' for f in sorted(excluded)))
    for f in sorted(excluded - before):
        print('now fails (the list grew):', f)
    print('%d files built, %d not yet (%d brought in)' % (len(everything) - len(excluded), len(excluded),
                                                           len(before - excluded)))


if __name__ == '__main__':
    main()
