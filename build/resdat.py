#!/usr/bin/env python3
"""Writes res.dat.jet, the list of this app's own resources that the runtime's AppStringResources
reads to name UI text by its resource: six int-length-prefixed lists in DataOutputStream form
(string ids, string-array ids, preference-screen ids, menu ids, layout ids, then UTF literals).
Args: the generated R.java of the app package, the app's res folder, the output file."""
import os, re, struct, sys

r_java, res, out = sys.argv[1:4]
ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-fA-F]+);", line)
    if m and kind:
        ids[(kind, m.group(1))] = int(m.group(2), 16)

def names(folder, pattern):
    found = []
    path = os.path.join(res, folder)
    for name in sorted(os.listdir(path)) if os.path.isdir(path) else []:
        if pattern:
            found += re.findall(pattern, open(os.path.join(path, name), encoding="utf-8").read())
        else:
            found.append(os.path.splitext(name)[0])
    return found

lists = [
    [ids[("string", n)] for n in names("values", r'<string name="(\w+)"')],
    [ids[("array", n)] for n in names("values", r'<string-array name="(\w+)"')],
    [ids[("xml", n)] for n in names("xml", None)],
    [ids[("menu", n)] for n in names("menu", None)],
    [ids[("layout", n)] for n in names("layout", None)],
]
data = b""
for values in lists:
    data += struct.pack(">i", len(values)) + b"".join(struct.pack(">i", v) for v in values)
data += struct.pack(">i", 0)  # no UTF literals
os.makedirs(os.path.dirname(out), exist_ok=True)
open(out, "wb").write(data)
