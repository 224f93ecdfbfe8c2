#!/usr/bin/env bash
# Unpacks the AARs and the PullToRefresh apklib that Maven copied to target/aars, then builds the
# resource table with aapt in two passes, pinning every resource that R.java names to R.java's id.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
aars=$target/aars
mkdir -p "$target/classes"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar" classes.jar res)
  if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
done
ptr=$target/pulltorefresh
mkdir -p "$ptr" && (cd "$ptr" && jar xf "$aars"/com.github.chrisbanes.pulltorefresh.library.apklib)
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res -S "$ptr/res" -S "$aars/com.android.support.support-compat/res")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
pub=$target/public-res
gen=$target/generated-sources/r
mkdir -p "$pub/values" "$gen" "$target/r-pass1"
aapt package -f -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay -I "$framework" \
  -J "$target/r-pass1" --output-text-symbols "$target"
awk -v out="$pub/values/public.xml" '
  FNR == NR { if ($1 == "int" && $2 != "styleable") want[$2 "/" $3] = 1; next }
  /public static final class/ { type = $5; next }
  /public static final int / { name = $5; val = $7; sub(/;/, "", val)
    if ((type "/" name) in want) {
      if (type == "id") print "  <item type=\"id\" name=\"" name "\"/>" > out
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, val > out } }
  BEGIN { print "<resources>" > out } END { print "</resources>" > out }
' "$target/R.txt" src/main/java/com/android/xiantao/R.java
aapt package -f -M src/main/AndroidManifest.xml "${res[@]}" -S "$pub" "${assets[@]}" --auto-add-overlay -I "$framework" \
  -J "$gen" --custom-package com.handmark.pulltorefresh.library -F "$target/xiantao.ap_"
# This aapt writes R.java at the top of -J: place it in its package, and once more for support-compat.
for pkg in com.handmark.pulltorefresh.library android.support.compat; do
  mkdir -p "$gen/${pkg//.//}" && sed "s/^package .*/package $pkg;/" "$gen/R.java" > "$gen/${pkg//.//}/R.java"
done
rm "$gen/R.java"
