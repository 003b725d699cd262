#!/usr/bin/env bash
# Runs publisher.jsonl from the bridge: starts the live platform stand-in (room r1: host password
# hostpw, member password pw) as its own process, then publisher-other.jsonl in a bridge of its
# own (another device holding the room) and, once that has logged in, publisher.jsonl; stops the
# stand-in once publisher.jsonl has pushed again (so its listeners hear the push drop).
set -eu
cd "$(dirname "$0")/../.."
out=$(mktemp -d)
other=""
mkdir -p target/publisher
mvn -q test-compile
mvn -q exec:java -Dexec.mainClass=liveplatform.LivePlatform -Dexec.args="0 r1:hostpw:pw" >"$out/platform" 2>&1 &
platform=$!
trap 'kill $platform $other 2>/dev/null || true; rm -rf "$out"' EXIT
until grep -q '^live platform' "$out/platform"; do sleep 1; done
api=$(sed -n 's/^live platform: api \([^ ]*\) .*/\1/p' "$out/platform")
bridge() {
    mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=bridge.Bridge -Dexec.args="example/scripts/$1.jsonl" \
        -Dlive.api.url="$api" | tee "$out/$1"
}
bridge publisher-other &
other=$!
until grep -q '"call":"login"' "$out/publisher-other" 2>/dev/null; do sleep 1; done
bridge publisher &
main=$!
while kill -0 $main 2>/dev/null && [ "$(grep -c '"call":"getInfo"' "$out/publisher" 2>/dev/null)" != 2 ]; do sleep 1; done
kill $platform 2>/dev/null || true
wait $main $other
