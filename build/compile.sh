#!/usr/bin/env bash
# Developer check: compiles every Kotlin file of the tree (the list of files not yet built ignored, resource
# files that aapt refuses left out) in a build directory of one's own, and lists the compiler's errors.
# Usage: build/compile.sh NAME [list]  -> /tmp/build-NAME/errors.txt, lines "path:line:col message"
#   list: leave out the files on build/not-yet-built.txt, as the build does
set -uo pipefail
name=${1:?name}; all=true; [ "${2:-}" = list ] && all=false; root=$(cd "$(dirname "$0")/.." && pwd); out=/tmp/build-$name
cd "$root"
[ -f ~/.m2/repository/com/solsaren/poweredby/build/aar-classes/1/aar-classes-1.jar ] || mvn -B -q -f build/deps/pom.xml install
bash build/prepare.sh "$out" $all true 2>&1 | grep -v '^$' | tail -5
mvn -B -q compile -DbuildDir="$out" -Dbuild.all=$all -Dexec.skip=true > "$out/mvn.log" 2>&1
grep -E '^\[ERROR\] (file:)?/' "$out/mvn.log" | sed -E 's#^\[ERROR\] (file://)?##; s#'"$out"'/src-built/#src/main/java/#' | sort -u > "$out/errors.txt"
echo "errors: $(wc -l < "$out/errors.txt") in $(cut -d: -f1 "$out/errors.txt" | sort -u | wc -l) files (see $out/errors.txt; maven log $out/mvn.log)"
