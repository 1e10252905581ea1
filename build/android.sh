#!/usr/bin/env bash
# The Android steps of the Maven build (run by exec-maven-plugin in generate-sources):
# AAR classes onto the class paths, the PullToRefresh apklib's sources, and aapt2 turning the
# libraries' res/ and src/main/res with src/main/AndroidManifest.xml into target/resources.apk,
# with every id equal to its value in the committed activity/R.java (that R stays the app's R).
set -euo pipefail
export LC_ALL=C
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
libs=$t/android-libs
work=$t/android
framework=/usr/share/android-framework-res/framework-res.apk
app_r=$base/src/main/java/com/daltedor/activity/R.java
fail() { echo "build/android.sh: $*" >&2; exit 1; }

command -v aapt2 >/dev/null || fail "aapt2 is missing: apt-get install aapt"
[ -f "$framework" ] || fail "$framework is missing: apt-get install android-framework-res"
command -v unzip >/dev/null || fail "unzip is missing: apt-get install unzip"
[ -d "$libs/main" ] || fail "$libs/main is missing: run the build through Maven"

rm -rf "$work"
mkdir -p "$work/flat" "$work/gen" "$t/classes" "$t/test-classes"

# 1. Each AAR's classes.jar unzipped into the classes (test-only AARs into the test classes).
unpack_classes() { # aar, destination
  rm -rf "$work/classes" && mkdir "$work/classes"
  unzip -p "$1" classes.jar > "$work/classes.jar"
  unzip -qo "$work/classes.jar" -d "$work/classes"
  rm -rf "$work/classes/META-INF"
  cp -r "$work/classes/." "$2/"
}
for aar in "$libs"/main/*.aar; do unpack_classes "$aar" "$t/classes"; done
for aar in "$libs"/test/*.aar; do
  [ -e "$libs/main/$(basename "$aar")" ] || unpack_classes "$aar" "$t/test-classes"
done

# 2. The apklib: its sources, less the two WebView files (android.util.FloatMath is gone), and its res/.
ptr_src=$t/generated-sources/pulltorefresh
rm -rf "$ptr_src" && mkdir -p "$ptr_src"
unzip -qo "$libs"/main/*pulltorefresh*.apklib 'src/*' 'res/*' -d "$work/pulltorefresh"
cp -r "$work/pulltorefresh/src/." "$ptr_src/"
rm "$ptr_src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java" \
   "$ptr_src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java"

# 3. Compile the libraries' resources, then the app's.
inputs=()
compile() { # name, res dir
  aapt2 compile --dir "$2" -o "$work/flat/$1.zip"
  inputs+=("$work/flat/$1.zip")
}
compile pulltorefresh "$work/pulltorefresh/res"
for aar in "$libs"/main/*.aar; do
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" 'res/*' -d "$work/$name"
    compile "$name" "$work/$name/res"
  fi
done
overlay=()
if [ -d "$base/src/main/res" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
  overlay=(-R "$work/flat/app.zip")
fi
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

# 4. Stable ids from the committed R.java: "com.daltedor.activity:id/login_name = 0x7f0b0040".
r_values() { # R.java -> "type/name value", styleable indexes left out
  awk '/public static final class/ { type = $5 }
       type != "styleable" && /public static (final )?int [A-Za-z0-9_]+ = 0x/ {
         sub(/;.*/, ""); print type "/" $(NF-2), $NF }' "$1"
}
r_values "$app_r" | awk '{ print "com.daltedor.activity:" $1 " = " $2 }' > "$work/stable-ids.txt"

# 5. Link, generating the app's R and the R classes that library code needs.
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  --stable-ids "$work/stable-ids.txt" \
  --extra-packages com.handmark.pulltorefresh.library:de.hdodenhof.circleimageview:android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:com.baidu.wallet \
  "${inputs[@]}" "${overlay[@]}" "${assets[@]}" --java "$work/gen" -o "$t/resources.apk"

# 6. Every id must equal its value in the committed R.java.
generated=$work/gen/com/daltedor/activity/R.java
r_values "$app_r" | sort > "$work/committed.txt"
r_values "$generated" | sort > "$work/generated.txt"
differ=$(join "$work/committed.txt" "$work/generated.txt" | awk '$2 != $3')
[ -z "$differ" ] || fail "ids differ from activity/R.java (name, R.java, aapt2):
$differ"
rm "$generated"
rm -rf "$t/generated-sources/r" && cp -r "$work/gen" "$t/generated-sources/r"

# 7. Where Robolectric finds the manifest and the resources.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.daltedor.activity
PROPS
