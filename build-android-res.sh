#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#  - unpacks every AAR that maven-dependency-plugin copied into target/aars:
#      classes.jar (+ libs/*.jar) -> merged into target/classes (so javac, surefire and Robolectric see them)
#      res/                        -> target/aar/<name>/res (fed to aapt)
#  - runs Debian's aapt v1 once over app res + all AAR res: R.java for the app and every AAR package,
#    plus the binary resource apk that Robolectric loads
#  - writes com/android/tools/test_config.properties for Robolectric into target/test-classes
set -euo pipefail
BASEDIR=${1:?basedir}
ANDROID_ALL_JAR=${2:?android-all jar}
T="$BASEDIR/target"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
# the code's R class lives in com.lorvidor.main, apart from the application id
R_PKG=com.lorvidor.main
ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

RES_ARGS=()
PKGS=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar/$name"
  mkdir -p "$d"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-isms that aapt v1 rejects:
    #  <id name="x"/>                              -> <item type="id" name="x"/>
    #  <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/>  (re-declared format of a framework attr)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
done

# aapt v1 rejects a forward reference "@id/x" before "@+id/x" is seen: pre-declare every id the AARs use
mkdir -p "$T/aar/_ids/res/values"
{ echo '<resources>'
  cat /dev/null $(for a in "${RES_ARGS[@]}"; do [ "$a" != -S ] && echo "$a"; done | sed 's#$#/*/*.xml#') 2>/dev/null \
    | grep -oE '@\+?id/[A-Za-z0-9_.]+' | sed -E 's#@\+?id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aar/_ids/res/values/ids.xml"
RES_ARGS+=(-S "$T/aar/_ids/res")

EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$R_PKG" | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --custom-package "$R_PKG" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$R_PKG
PROPS
