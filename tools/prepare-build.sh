#!/usr/bin/env bash
# Run by Maven (generate-sources), after the AARs are copied into target/aar:
#  0. the classes of each AAR go into target/classes (the test-only androidx.test monitor into
#     target/test-classes), where both compilers and the tests find them;
#  1. target/src-built: the sources of src/main/java less those in sources-not-yet-built.txt,
#     so that kotlinc and javac both see the same set of files;
#  2. Debian's aapt (v1) compiles src/main/res with every AAR's res/ into target/resources.ap_
#     and writes R for the app and for each library package into target/src-built;
#  3. Robolectric's com/android/tools/test_config.properties, pointing at the manifest and the .ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
rm -rf "$t/src-built" "$t/res-libs" "$t/r-gen"
mkdir -p "$t/src-built" "$t/res-libs" "$t/r-gen" "$t/test-classes/com/android/tools"

# 0. AAR classes (javac and kotlinc read jars only)
rm -rf "$t/aar-unpacked"
for f in "$t"/aar/*.aar; do
  d="$t/aar-unpacked/$(basename "$f" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  dest="$t/classes"
  case "$f" in */monitor-*) dest="$t/test-classes" ;; esac
  mkdir -p "$dest"
  (cd "$dest" && jar xf "$d/classes.jar")
done

# 1. sources
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | LC_ALL=C sort) > "$t/all-sources.txt"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' sources-not-yet-built.txt | LC_ALL=C sort > "$t/not-built.txt"
LC_ALL=C comm -23 "$t/all-sources.txt" "$t/not-built.txt" > "$t/built-sources.txt"
(cd src/main/java && xargs -a "$t/built-sources.txt" -d '\n' cp --parents -t "$t/src-built")
# stubs/: replacements for outside code that cannot be had (README, "Stand-ins"), built with the sources
cp -r stubs/. "$t/src-built/"

# 2. resources: the libraries' res/, with the three fixes that aapt v1 needs (and no watch screens)
res_args=(-S src/main/res)
packages=()
for d in "$t"/aar-unpacked/*/; do
  name=$(basename "$d")
  [ -d "$d/res" ] || continue
  cp -r "$d/res" "$t/res-libs/$name"
  rm -rf "$t/res-libs/$name"/*-watch*
  find "$t/res-libs/$name" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' \
    -e 's#"@id/#"@+id/#g'
  res_args+=(-S "$t/res-libs/$name")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | LC_ALL=C sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$t/r-gen" -F "$t/resources.ap_"
(cd "$t/r-gen" && find . -name R.java | xargs cp --parents -t "$t/src-built")

# 3. Robolectric's view of the app
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.server.auditor.ssh.client
PROPS
