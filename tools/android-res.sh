#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their
# classes on the class path (target/classes, target/test-classes), compiles src/main/res plus the
# AARs' res with aapt v1 into target/resources.ap_, generates the library R classes and writes
# Robolectric's test_config.properties.
# Usage: tools/android-res.sh <project basedir> <build dir>
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$2; mkdir -p "$T"; T=$(cd "$T" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
AARS=$T/aars; GEN=$T/generated-sources/aapt
rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1: folder of .aar files, $2: class output folder
  local f n d j
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$AARS/$n; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    # aapt v1 dialect: <id name=x/> -> <item type="id" name=x/>; no format= on android: attrs
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
      # aapt v1 allows no forward @id/ references in layouts
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
  rm -f "$2/module-info.class"
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
# aapt v1 aborts ("First type is not attr!") unless attr is type 0x01; the committed R.java has
# attr=0x04, anim=0x01. Feed aapt a copy of res whose public.xml swaps the two, swap back after.
APPRES=$T/app-res; rm -rf "$APPRES"; cp -r "$BASE/src/main/res" "$APPRES"
python3 "$BASE/tools/public.py" "$BASE/src/main/java/${APP_PKG//.//}/R.java" "$APPRES"
ATTR_T=$(sed -n 's/.*type="attr"[^>]*id="0x7f\(..\).*/\1/p' "$APPRES/values/public.xml" | head -1)
if [ -n "$ATTR_T" ] && [ "$ATTR_T" != 01 ]; then
  sed -i -e "s/id=\"0x7f01/id=\"0x7fXX/" -e "s/id=\"0x7f$ATTR_T/id=\"0x7f01/" -e "s/id=\"0x7fXX/id=\"0x7f$ATTR_T/" "$APPRES/values/public.xml"
fi
RES=(-S "$APPRES")
PKGS=()
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  if { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; } || [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" -J "$GEN" -F "$T/resources.ap_"
if [ -n "$ATTR_T" ] && [ "$ATTR_T" != 01 ]; then
  python3 "$BASE/tools/retype.py" 01 "$ATTR_T" "$T/resources.ap_" "$GEN"
fi
# the app's own R.java is committed with fixed ids (pinned by res/values/public.xml): drop aapt's copy
rm -f "$GEN/${APP_PKG//.//}/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
