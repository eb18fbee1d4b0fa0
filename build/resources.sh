#!/bin/sh
# Unpacks the support-library AARs onto the class path and makes R with Debian's aapt.
# Usage: build/resources.sh BUILD_DIR FRAMEWORK_RES_APK
set -e
out=$1
fwres=$2
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=""
pkgs="org.devio.takephoto:com.faceunity:com.netease.nim.avchatkit:com.otaliastudios.cameraview:com.bigkoo.pickerview:com.shuyu.gsyvideoplayer:cn.bingoogolapple.qrcode.zxing:com.example.calendar:com.theartofdev.edmodo.cropper"
for f in "$out"/aar-files/*.aar; do
    d="$out/aar/$(basename "$f" .aar)"
    # androidx.test comes with Robolectric: its classes go on the test class path only.
    case "$d" in *androidx.test*) classes="$out/test-aar-classes" ;; *) classes="$out/classes" ;; esac
    if [ ! -f "$d/.unpacked" ]; then
        rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/*'
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/*'; done
        touch "$d/.unpacked"
    fi
    [ "$classes" = "$out/classes" ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
mkdir -p src/main/assets
# stand-ins' own resources
stubres=""
[ -d stubs/res ] && stubres="-S stubs/res"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $stubres $res \
    -I "$fwres" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$pkgs"
# aapt refuses the assets' non-ASCII names, so they join the package as plain zip entries.
jar uf "$out/resources.ap_" -C src/main assets
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.telreza.vschoolpatriarch
CONFIG
