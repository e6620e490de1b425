#!/usr/bin/env bash
# Makes the app's R, one R per library package and the binary resources Robolectric loads.
# Usage: aapt.sh <project dir> <unzipped AARs dir> <generated sources dir> <resources.ap_>
set -euo pipefail
base=$1; aars=$2; gen=$3; out=$4
args=(); pkgs=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$out"
# The sources hold their own com.peltevio.pointblank.Manifest (the same permission constant).
rm -f "$gen/com/peltevio/pointblank/Manifest.java"
