#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the given R.java, so that aapt gives each
resource that exists the number R.java holds. Run it after adding a resource."""
import os, re
res = "src/main/res"
r = open("src/main/java/com/quavifen/ytsl/R.java", encoding="utf-8").read()
ids = {}
for t, body in re.findall(r"class (\w+) \{(.*?)\n    \}", r, re.S):
	if t != "styleable":
		ids[t] = re.findall(r"int (\w+)=(0x[0-9a-f]+);", body)
have = {t: set() for t in ids}
for d in os.listdir(res):
	t = d.split("-")[0]
	for f in os.listdir(os.path.join(res, d)):
		p = os.path.join(res, d, f)
		if t == "values":
			if f in ("public.xml", "ids.xml"):
				continue
			x = open(p, encoding="utf-8").read()
			for k, n in re.findall(r"<(string|color|dimen|style|attr|string-array|integer-array|array)\s+name=\"(\w+)\"", x):
				have[{"string-array": "array", "integer-array": "array"}.get(k, k)].add(n)
		elif t in have:
			have[t].add(f.split(".")[0])
have["id"] = {n for n, _ in ids["id"]}
with open(os.path.join(res, "values/ids.xml"), "w") as o:
	o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	o.writelines('\t<item type="id" name="%s"/>\n' % n for n, _ in ids["id"])
	o.write("</resources>\n")
with open(os.path.join(res, "values/public.xml"), "w") as o:
	o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for t in ids:
		o.writelines('\t<public type="%s" name="%s" id="%s"/>\n' % (t, n, v) for n, v in ids[t] if n in have[t])
	o.write("</resources>\n")
