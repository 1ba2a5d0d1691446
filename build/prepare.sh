#!/usr/bin/env bash
# Prepares the Maven build: copies the sources that are built (all but those on build/not-yet-built.txt,
# or all with BUILD_ALL=true), makes R with Debian's aapt and the resources APK that Robolectric loads.
# Usage: build/prepare.sh BUILD_DIRECTORY [BUILD_ALL] [LENIENT: leave out resource files aapt refuses]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1; all=${2:-false}; lenient=${3:-false}
aars=$root/build/aars/target
rm -rf "$out/src-built" "$out/generated-sources/r"
mkdir -p "$out/src-built" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
cd "$root/src/main/java"
find . -name '*.kt' -o -name '*.java' | sed 's|^\./|src/main/java/|' | sort > "$out/sources.txt"
if [ "$all" = true ]; then cp "$out/sources.txt" "$out/built.txt"
else { grep -v "^#" "$root/build/not-yet-built.txt" | grep . || true; } | sort | comm -23 "$out/sources.txt" - > "$out/built.txt"; fi
sed 's|^src/main/java/||' "$out/built.txt" | xargs cp --parents -t "$out/src-built"
cd "$root"
# aapt v1 knows no navigation resource type: the graphs go in as xml, and R gets a navigation class for them.
rm -rf "$out/res"; mkdir -p "$out/res"; [ -d src/main/res ] && cp -r src/main/res/. "$out/res/"
if [ -d "$out/res/navigation" ]; then mkdir -p "$out/res/xml"; cp -r "$out/res/navigation/." "$out/res/xml/"; rm -r "$out/res/navigation"; fi
res=(); while read -r dir package; do res+=(-S "$dir"); done < "$aars/res/packages.txt"
run_aapt() {
  aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S "$out/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay --extra-packages dosh.core \
  --output-text-symbols "$out" -F "$out/resources.ap_" 2> "$out/aapt-errors.txt"
}
for try in 1 2 3 4 5 6 7 8; do
  run_aapt && break
  if [ "$lenient" != true ]; then cat "$out/aapt-errors.txt" >&2; exit 1; fi
  bad=$(grep -o "^$out/res/[^:]*" "$out/aapt-errors.txt" | sort -u)
  [ -n "$bad" ] || { cat "$out/aapt-errors.txt" >&2; exit 1; }
  echo "aapt refused, left out: $bad" | tr '\n' ' ' >&2; echo >&2; rm -f $bad
done
python3 build/gen_r.py "$aars/aar" "$out/R.txt" "$out/generated-sources/r" src/main/res/navigation
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.solsaren.poweredby
PROPS
