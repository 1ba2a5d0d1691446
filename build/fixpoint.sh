#!/usr/bin/env bash
# Puts on build/not-yet-built.txt each first-commit file that does not compile, round after round, until the
# rest compiles; files that are not of the first commit must compile, and are only reported.
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd); cd "$root"
first=$(git ls-tree -r --name-only "$(git rev-list --max-parents=0 HEAD)" src/main/java)
for round in $(seq 1 15); do
  build/compile.sh fixpoint list
  failing=$(cut -d: -f1 /tmp/build-fixpoint/errors.txt | sort -u)
  [ -n "$failing" ] || { echo "compiles"; exit 0; }
  add=$(comm -12 <(echo "$failing") <(echo "$first" | sort))
  other=$(comm -23 <(echo "$failing") <(echo "$first" | sort))
  [ -n "$other" ] && echo "not of the first commit, failing: $other"
  [ -n "$add" ] || exit 1
  echo "$add" >> build/not-yet-built.txt
  echo "round $round: $(echo "$add" | wc -l) more on the list"
done
