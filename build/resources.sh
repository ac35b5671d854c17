#!/bin/bash
# Unpacks the AARs Maven copied to target/aar(-test), puts their classes on the class path,
# rewrites the three res constructs aapt 1 rejects, and runs aapt to make R and resources.ap_.
set -e
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/classes $T/test-classes
RES_DIRS=()
PACKAGES=()
for kind in aar aar-test; do
  [ -d $T/$kind ] || continue
  dest=$T/classes; [ $kind = aar-test ] && dest=$T/test-classes
  for aar in $T/$kind/*.aar; do
    d=$T/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $dest -x 'META-INF/*' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dest -x 'META-INF/*'; done
    if [ $kind = aar ] && [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      RES_DIRS+=(-S "$d/res")
    fi
    if [ $kind = aar ] && [ -s "$d/R.txt" ]; then
      PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${RES_DIRS[@]}" ${EXTRA:+--extra-packages $EXTRA} \
  -J $T/generated-sources/r -F $T/resources.ap_
