#!/usr/bin/env bash
# Rewrites the two AARs that are built on the old support library (android.support.*) to androidx, in place in
# <target>/aars, with the jetifier processor (com.android.tools.build.jetifier:jetifier-processor), before
# build/resources.sh unpacks them. Usage: jetify.sh <target dir> [jetifier class path, default $JETIFIER_CP]
# A stamp per AAR (<target>/jetified/<name>.stamp) skips the work until the AAR is copied in anew.
set -euo pipefail
T=$(cd "$1" && pwd)
AARS=(ahbottomnavigation-2.2.0 library-1.0.4)

ARGS=()
for n in "${AARS[@]}"; do
  aar="$T/aars/$n.aar"
  stamp="$T/jetified/$n.stamp"
  [ -f "$aar" ] || { echo "jetify: $aar is missing" >&2; exit 1; }
  [ -f "$stamp" ] && [ ! "$aar" -nt "$stamp" ] && continue
  ARGS+=("$aar")
done
[ ${#ARGS[@]} -eq 0 ] && exit 0
CP=${2:-${JETIFIER_CP:?jetify: no jetifier class path}}

W=$(mktemp -d)
trap 'rm -rf "$W"' EXIT
cat > "$W/Jetify.java" <<'JAVA'
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Jetifies each argument pair: input archive, output archive. */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        Set<FileMapping> mappings = new HashSet<>();
        for (int i = 0; i < args.length; i += 2) {
            mappings.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        processor.transform2(mappings, true, false);
    }
}
JAVA

PAIRS=()
for aar in "${ARGS[@]}"; do PAIRS+=("$aar" "$W/$(basename "$aar")"); done
java -cp "$CP" "$W/Jetify.java" "${PAIRS[@]}"

mkdir -p "$T/jetified"
for aar in "${ARGS[@]}"; do
  out="$W/$(basename "$aar")"
  unzip -p "$out" classes.jar > "$W/classes.jar"
  if [ "$(unzip -p "$W/classes.jar" | grep -ac 'android/support/')" != 0 ]; then
    echo "jetify: $(basename "$aar") still refers to android.support" >&2; exit 1
  fi
  cp "$out" "$aar"
  touch "$T/jetified/$(basename "$aar" .aar).stamp"
done
