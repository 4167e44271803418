#!/usr/bin/env bash
# Compiles Android resources with Debian's aapt (v1) against the API-29 framework-res.apk:
#  - unzips the AARs that maven-dependency-plugin copied to target/aar-files, and extracts their classes
#    (classes.jar, libs/*.jar) into target/classes so that javac, kotlinc and surefire all see them,
#  - merges src/main/res with the res/ of every AAR,
#  - writes R.java for the app package and for every AAR package (--extra-packages),
#  - writes the resource APK that Robolectric loads, and com/android/tools/test_config.properties.
# Called by exec-maven-plugin in the generate-sources phase:
#   android-res.sh <basedir> <build dir> <app package> [more:app:packages that also need an R class]
set -euo pipefail
shopt -s nullglob
BASE=$1; TARGET=$2; APP_PKG=$3; MORE_PKGS=${4:-}
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "android-res.sh: needs Debian's aapt, android-framework-res and unzip: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
AAR=$TARGET/aar; GEN=$TARGET/generated-sources/r; OUT=$TARGET/android; CLASSES=$TARGET/classes
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT" "$AAR" "$CLASSES"

# Unzip each AAR that maven-dependency-plugin copied to target/aar-files (once per AAR), and put its
# classes.jar and libs/*.jar contents into target/classes, which is on the compile and test class paths.
for f in "$TARGET"/aar-files/*.aar; do
  d=$AAR/$(basename "$f" .aar); stamp=$CLASSES/.aar-unpacked/$(basename "$f")
  [ -f "$stamp" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$f" -d "$d" -x 'jni/*'
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
  done
  mkdir -p "$CLASSES/.aar-unpacked"; touch "$stamp"
done

# aapt v1 cannot read some things that newer AARs ship (their res was written for aapt2 / API 31+):
#  1. <id name="x"/>                         -> <item type="id" name="x"/>
#  2. <attr format="..." name="android:x"/>  -> <attr name="android:x"/> (constraintlayout 2.2: format on a framework attr)
#  3. <attr name="android:lStar"/> (API 31, absent from the API-29 framework-res.apk) -> a local attr named
#     android_lStar, so aapt still emits R.styleable.ColorStateListItem_android_lStar, which androidx.core reads.
find "$AAR" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr format="float" name="android_lStar"/>#g'

res=(-S "$BASE/src/main/res"); pkgs=()
[ -d "$BASE/stubs/android/res" ] && res+=(-S "$BASE/stubs/android/res")
[ -n "$MORE_PKGS" ] && IFS=: read -r -a pkgs <<< "$MORE_PKGS"
for d in "$AAR"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  fi
done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$extra" -F "$OUT/resources.ap_"

# aapt writes a full javadoc table per styleable into each of the ~40 R.java files (60+ MB); dropping the
# comments makes javac + Lombok about 3 s faster.
find "$GEN" -name R.java -print0 | xargs -0 -r perl -0pi -e 's#/\*.*?\*/##gs'

# Robolectric (4.18.1 DefaultManifestFactory) reads android_merged_manifest, android_resource_apk and
# android_custom_package from /com/android/tools/test_config.properties on the test class path.
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: R.java for $APP_PKG + $(echo "$extra" | tr ":" "\n" | wc -l) other packages; $OUT/resources.ap_"
