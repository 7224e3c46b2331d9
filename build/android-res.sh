#!/bin/bash
# Unpacks the AAR libraries Maven resolved, puts their classes on the class paths, compiles the
# app's and the libraries' resources with Debian's aapt (R classes and resources.ap_) and writes
# Robolectric's test_config.properties. Called by the pom at generate-sources: $1 = target dir.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/tmp"

main_cp=$(tr ':' '\n' < "$target/main-classpath.txt")
test_cp=$(tr ':' '\n' < "$target/test-classpath.txt")

unpack() { # aar file -> unpacked folder; classes into $2
    local aar=$1 out=$aars/$(basename "$1" .aar)
    if [ ! -f "$out/.done" ]; then
        rm -rf "$out"; mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        if [ -d "$out/res" ]; then
            # aapt 29 rejects these forms in newer AARs
            find "$out/res" -name '*.xml' -exec sed -i -E \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
            find "$out/res" -path '*/values*' -prune -o -name '*.xml' -print \
                | xargs -r sed -i -E 's/"@id\//"@+id\//g'
        fi
        touch "$out/.done"
    fi
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    echo "$out"
}

res_args=(-S "$base/src/main/res")
packages=()
for f in $main_cp; do
    case $f in *.aar) ;; *) continue ;; esac
    out=$(unpack "$f" "$target/classes" | tail -1)
    [ -d "$out/res" ] && res_args+=(-S "$out/res")
    if [ -s "$out/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done
for f in $test_cp; do
    case $f in *.aar) ;; *) continue ;; esac
    grep -qxF "$f" <<< "$main_cp" || unpack "$f" "$target/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
EOF
