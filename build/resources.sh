#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path,
# makes R with Debian's aapt from the app's and the AARs' resources, packages the resources
# and writes the file through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
pkgs=()
for a in $t/aar/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=th.co.wellatix
EOP
# TLS key store of the backend stand-in (stubs/backend), trusted by the test and start JVMs.
[ -f $t/stub-server.jks ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.retail.example -ext SAN=dns:api.retail.example,dns:rewards-api.example,dns:api.3bbwifi.com,dns:maps.googleapis.com \
  -keystore $t/stub-server.jks -storepass changeit -keypass changeit
