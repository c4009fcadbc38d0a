#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied into target/aar, puts their
# classes on the class path (target/classes, test-only ones in target/test-classes), and runs
# Debian's aapt over the app's and the AARs' resources to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r
if [ ! -f $T/aar-x/.done ]; then
  for aar in $T/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$T/aar-x/$name
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -q -o "$aar" -d "$dest"
    if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
    for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    if [ -d "$dest/res" ]; then
      # aapt 1 cannot read some aapt2 syntax: rewrite it in the unpacked copies.
      find "$dest/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#"@\+?id/#"@+id/#g'
    fi
  done
  # Libraries built against android.support: their class files get the androidx names.
  java -cp "$T/tools/*" scripts/Remap.java $T/classes
  touch $T/aar-x/.done
fi
res_args=(-S src/main/res)
pkgs=(com.baidu.ocr.ui com.umeng.umzid)
for dest in $T/aar-x/*/; do
  name=$(basename "$dest")
  [ -f "$T/aar/main/$name.aar" ] || continue
  if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then res_args+=(-S "${dest%/}/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
