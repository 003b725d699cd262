#!/usr/bin/env bash
# Runs network.jsonl from the bridge: serves a page titled "Harbour Tides 7" (and a 20 MB file)
# with the file server stand-in, as its own process on a port the system picks; the script's @WEB@
# becomes its address. A download of the file runs beside the bridge, so the speed ticks show it.
set -eu
cd "$(dirname "$0")/../.."
out=$(mktemp -d)
mkdir -p "$out/web"
printf '<html><head><title>Harbour Tides 7</title></head><body>tides</body></html>' >"$out/web/tides.html"
head -c 20000000 /dev/zero >"$out/web/big.bin"
mvn -q test-compile
mvn -q exec:java -Dexec.mainClass=web.FileServer -Dexec.args="$out/web 0" >"$out/web.log" 2>&1 &
web=$!; download=
trap 'kill $web $download 2>/dev/null || true; rm -rf "$out"' EXIT
until grep -q '^serving' "$out/web.log"; do sleep 1; done
base=$(sed -n 's/^serving .* on \(http:[^ ]*\)\/$/\1/p' "$out/web.log")
sed -e "s#@WEB@#$base#g" example/scripts/network.jsonl >"$out/network.jsonl"
while :; do curl -s --limit-rate 10M -o /dev/null "$base/big.bin"; done &
download=$!
mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=bridge.Bridge -Dexec.args="$out/network.jsonl"
