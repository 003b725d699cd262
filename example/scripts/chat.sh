#!/usr/bin/env bash
# Runs chat.jsonl from the bridge: starts the live platform stand-in (room r1: host password
# hostpw, member password pw) as its own process, points the bridge at it (-Dlive.api.url),
# stops it once the script has logged in again (so listeners get disconnected/reconnecting).
set -eu
cd "$(dirname "$0")/../.."
out=$(mktemp -d)
mvn -q test-compile
mvn -q exec:java -Dexec.mainClass=liveplatform.LivePlatform -Dexec.args="0 r1:hostpw:pw" >"$out/platform" 2>&1 &
platform=$!
trap 'kill $platform 2>/dev/null || true; rm -rf "$out"' EXIT
until grep -q '^live platform' "$out/platform"; do sleep 1; done
api=$(sed -n 's/^live platform: api \([^ ]*\) .*/\1/p' "$out/platform")
mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=bridge.Bridge -Dexec.args=example/scripts/chat.jsonl \
    -Dlive.api.url="$api" | tee "$out/bridge" &
bridge=$!
while kill -0 $bridge 2>/dev/null && ! grep -q '"count":1' "$out/bridge"; do sleep 1; done
kill $platform 2>/dev/null || true
wait $bridge
