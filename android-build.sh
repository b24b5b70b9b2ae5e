#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aars/<scope>:
# unpacks each AAR, puts its classes.jar on the class path of its scope, packs the
# app's and the AARs' resources into one apk with Debian's aapt, writes R, and tells
# Robolectric where the apk and the manifest are.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=()
for scope in compile test; do
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for aar in "$T/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
        [ "$scope" = compile ] && [ -d "$dir/res" ] && res+=(-S "$dir/res")
    done
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$T/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:com.pnikosis.materialishprogress:android.support.compat:android.support.coordinatorlayout:android.support.transition:android.support.v7.cardview
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zalsatro.xyj.matxyj
EOF
