#!/usr/bin/env bash
# STAND-IN inputs: packs the sample game's manifest into a game APK (the MPK), cuts it into
# numbered slices and adds them to the runner's APK, as a published runner would carry its game.
# Also makes a runner APK without slices, for the error path.
set -eu
gen=$1; fw=$2
cd "$(dirname "$0")"
aapt package -f -M game/AndroidManifest.xml -I "$fw" -F "$gen/samplegame.apk"
rm -rf "$gen/slices" && mkdir -p "$gen/slices/assets/mpk"
# three slices, numbered 1, 2 and 10, so that number order and name order differ
size=$(stat -c %s "$gen/samplegame.apk"); part=$(( (size + 2) / 3 ))
n=0
for i in 1 2 10; do
  dd if="$gen/samplegame.apk" of="$gen/slices/assets/mpk/$i" bs="$part" skip="$n" count=1 status=none
  n=$((n + 1))
done
cp "$gen/runner-res.apk" "$gen/runner-noslices.apk"
( cd "$gen/slices" && zip -q -0 "$gen/runner-res.apk" assets/mpk/1 assets/mpk/2 assets/mpk/10 )
