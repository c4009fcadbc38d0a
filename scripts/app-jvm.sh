#!/usr/bin/env bash
# Test JVM launcher: the process is named after the app's package, as Android names an app's main
# process, so that MainApplication's main-process check reads /proc/self/cmdline as on a device.
exec -a $'com.lf.scan.lightpickup\n' java "$@"
