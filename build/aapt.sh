#!/bin/sh
# Runs Debian's aapt over the app's resources and the support libraries' AAR resources:
# R classes into $2, the resource APK into $3/app.ap_, and the test_config.properties that
# Robolectric reads from the test class path, and res.dat.jet (build/resdat.py) for the runtime.
# Args: aar dir, R dir, target dir, framework-res.apk.
set -e
aar=$1; rdir=$2; target=$3; framework=$4
base=$(pwd)
res="-S src/main/res"
packages=""
for d in "$aar"/com.android.support.*/ "$aar"/android.arch.*/; do
    [ -d "$d/res" ] || continue
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages="$packages${packages:+:}$p"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $res $assets \
    -I "$framework" -J "$rdir" -F "$target/app.ap_" --extra-packages "$packages"
python3 build/resdat.py "$rdir/com/jalnetra/wearlauncher/R.java" src/main/res "$target/classes/res.dat.jet"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/app.ap_
android_custom_package=com.jalnetra.wearlauncher
PROPS
