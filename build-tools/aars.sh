#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# the compile-scope AARs to target/aars/ and the test-scope ones to target/test-aars/.
#  1. classes.jar (+ libs/*.jar) of every AAR -> target/aar-classes (+ copied into target/classes),
#     test AARs -> target/test-classes
#  2. aapt: app res + every AAR's res -> R.java for the app and each AAR package + resources apk
#  3. target/test-classes/com/android/tools/test_config.properties for Robolectric
#  4. BuildConfig.java (APPLICATION_ID, VERSION_NAME)
#  5. kotlin-android-extensions jar with com.intellij un-relocated, for kotlin-maven-plugin
# Needs: aapt, android-framework-res, unzip (apt), java.   Usage: aars.sh <basedir> <app package> <version>
set -euo pipefail
cd "$1"; APP_PKG=$2; VERSION=$3
B=$PWD; T=$B/target
FW=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: dir holding .aar files (any depth), $2: where their classes go
  mkdir -p "$2"
  find "$1" -name '*.aar' 2>/dev/null | sort | while IFS= read -r a; do
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
# kotlinc does not resolve nested classes from its own -d directory when that directory is also
# on its class path, so AAR classes get their own dir (given to kotlinc in the pom) and a copy
# in target/classes, where javac and surefire find them.
rm -rf "$T/aar-classes"
unpack "$T/aars" "$T/aar-classes"
mkdir -p "$T/classes" && cp -r "$T/aar-classes/." "$T/classes/"
unpack "$T/test-aars" "$T/test-classes"

RES=(); PKGS=()
while IFS= read -r m; do
  d=$(dirname "$m")
  [ -f "$d/classes.jar" ] || continue                       # an AAR root, not a nested manifest
  PKGS+=("$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then RES+=(-S "$d/res"); fi
done < <(find "$T/aars" -name AndroidManifest.xml | sort)
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.apk"
cat > "$T/generated-sources/r/${APP_PKG//.//}/BuildConfig.java" <<JAVA
package $APP_PKG;

public final class BuildConfig {
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String VERSION_NAME = "$VERSION";
}
JAVA

mkdir -p "$T/test-classes/com/android/tools" "$T/tmp"    # tmp: java.io.tmpdir of the tests
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_merged_assets=$B/src/main/assets
android_custom_package=$APP_PKG
PROPS

java "$B/build-tools/Unshade.java" "$T/kae/kotlin-android-extensions.jar" "$T/kae/kotlin-android-extensions-unshaded.jar"
