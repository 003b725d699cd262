#!/usr/bin/env bash
# Runs player.jsonl from the bridge: makes up the media (two videos, a live stream, an ad, an HLS
# stream of two segments) in a folder, serves it with the file server stand-in and starts the
# renderer stand-in "Living Room", each as its own process on a port the system picks; the
# script's @WEB@ becomes the file server's address, and the bridge searches the renderer.
set -eu
cd "$(dirname "$0")/../.."
out=$(mktemp -d)
mkdir -p "$out/web/hls"
for v in v1 v2 live ad; do printf 'made-up video %s' $v >"$out/web/$v.mp4"; done
printf '#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\na.ts\n#EXTINF:4,\nb.ts\n#EXT-X-ENDLIST\n' >"$out/web/hls/index.m3u8"
printf 'segment a' >"$out/web/hls/a.ts"
printf 'segment b' >"$out/web/hls/b.ts"
mvn -q test-compile
mvn -q exec:java -Dexec.mainClass=web.FileServer -Dexec.args="$out/web 0" >"$out/web.log" 2>&1 &
web=$!
mvn -q exec:java -Dexec.mainClass=renderer.MediaRenderer -Dexec.args="Living Room" >"$out/renderer.log" 2>&1 &
renderer=$!
trap 'kill $web $renderer 2>/dev/null || true; rm -rf "$out"' EXIT
until grep -q '^serving' "$out/web.log" && grep -q '^renderer' "$out/renderer.log"; do sleep 1; done
base=$(sed -n 's/^serving .* on \(http:[^ ]*\)\/$/\1/p' "$out/web.log")
search=$(sed -n 's/.*dlna.search.address=\([^ ]*\)$/\1/p' "$out/renderer.log")
sed -e "s#@WEB@#$base#g" -e "s#@DIR@#$out/web#g" example/scripts/player.jsonl >"$out/player.jsonl"
mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=bridge.Bridge -Dexec.args="$out/player.jsonl" \
    -Ddlna.search.address="$search"
