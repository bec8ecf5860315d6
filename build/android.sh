#!/usr/bin/env bash
# Android steps of the Maven build (pom.xml runs this in generate-sources, with target/ as $1):
# unpacks the AARs that the dependency plugin copied, puts their classes on the class path, and
# links src/main/res with every AAR's res through Debian's aapt: R for the app and for each
# library package, and target/resources.ap_, the resource APK that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
app_package=kr.calbeza.aiplayer.movie

unpack() { # scope, folder the classes go to
    mkdir -p "$2"
    for aar in "$target/aar-files/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$1/$(basename "$aar" .aar)"
        [ -e "$dir/.unpacked" ] && [ -e "$2/.aar-$(basename "$aar")" ] && continue
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$2" && jar xf "$jar")
        done
        rm -rf "$2/META-INF"
        # aapt v1 doesn't read some newer resource forms: rewrite the unpacked copies
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.unpacked" "$2/.aar-$(basename "$aar")"
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$target/assets"
args=(-S "$base/src/main/res")
for res in "$target"/aar/main/*/res; do
    [ -d "$res" ] && args+=(-S "$res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
    -A "$target/assets" -J "$gen" -F "$target/resources.ap_"

# The libraries read their resources through their own R classes: each gets one whose nested
# classes extend the app's, so that every id is the one linked above.
app_r="$gen/${app_package//.//}/R.java"
sed -i 's/public static final class/public static class/' "$app_r"
types=$(grep -oE 'public static class [a-z]+' "$app_r" | awk '{print $4}')
for manifest in "$target"/aar/main/*/AndroidManifest.xml; do
    package=$(grep -oE 'package="[^"]+"' "$manifest" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && [ "$package" != "$app_package" ] || continue
    out="$gen/${package//.//}/R.java"
    [ -e "$out" ] && continue
    mkdir -p "$(dirname "$out")"
    {
        echo "package $package;"
        echo "public final class R {"
        for type in $types; do
            echo "    public static final class $type extends $app_package.R.$type {}"
        done
        echo "}"
    } > "$out"
done
