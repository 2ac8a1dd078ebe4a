#!/usr/bin/env bash
# Build step run by maven-antrun at generate-sources (from target/):
# unpacks the support library AARs onto the class path and runs aapt to make R and resources.ap_
# (resources and src/main/assets).
# $1 = project dir, $2 = framework-res.apk, $3 = own packages that get an R (colon-separated)
set -e
base=$1; framework=$2; own=$(echo $3 | tr -s " \n" ":" | sed "s/^://;s/:$//")
unpack() {
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$1-x/$(basename "$f" .aar)
    mkdir -p "$d"; (cd "$d" && jar xf "../../$f")
    if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "../$d/classes.jar"); fi
  done
}
rm -rf aar-x test-aar-x
unpack aar classes
unpack test-aar test-classes
rm -rf classes/META-INF test-classes/META-INF
res=""; pkgs=""
for d in aar-x/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
pkgs="${pkgs#:}${own:+:$own}"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -A "$base/src/main/assets" -I "$framework" -J generated-sources/r -F resources.ap_ --extra-packages "$pkgs"
