"""Writes an R class for each AAR package that has symbols, with the ids that aapt gave the same resources
in the library's R.txt, so that the AARs' code finds its resources in the resources APK; adds the navigation
graphs (built as xml) to the library's R classes."""
import os, re, sys

aar_root, app_symbols, out, navigation = sys.argv[1:5]
ids = {}
for line in open(app_symbols):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    ids[(typ, name)] = (kind, value)
for d in sorted(os.listdir(aar_root)):
    rtxt = os.path.join(aar_root, d, 'R.txt')
    if not os.path.exists(rtxt) or not os.path.getsize(rtxt):
        continue
    package = re.search(r'package="([^"]+)"', open(os.path.join(aar_root, d, 'AndroidManifest.xml')).read()).group(1)
    classes, styleables = {}, []
    for line in open(rtxt):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        if kind == 'int[]':
            styleables.append((name, [int(v, 16) for v in value.strip('{} ').replace(',', ' ').split()], []))
        elif typ == 'styleable':
            styleables[-1][2].append((name, int(value)))
        elif (typ, name) in ids:
            classes.setdefault(typ, []).append('    public static %s %s = %s;\n' % (kind, name, ids[(typ, name)][1]))
    # Styleables from the library's own table (its children follow it): framework attributes keep their ids,
    # also those newer than the API 29 framework that aapt knew; library attributes get the ids aapt gave them.
    # Sorted by id, as the framework wants.
    for styleable, values, fields in styleables:
        attrs = []
        for field, index in fields:
            child = field[len(styleable) + 1:]
            if child.startswith('android_'):
                attrs.append((values[index], field))
            elif ('attr', child) in ids:
                attrs.append((int(ids[('attr', child)][1], 16), field))
        attrs.sort()
        out_fields = classes.setdefault('styleable', [])
        out_fields.append('    public static int[] %s = { %s };\n' % (styleable, ', '.join('0x%08x' % a for a, _ in attrs)))
        out_fields.extend('    public static int %s = %d;\n' % (f, i) for i, (_, f) in enumerate(attrs))
    path = os.path.join(out, *package.split('.'))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for typ, fields in sorted(classes.items()):
            f.write('  public static final class %s {\n%s  }\n' % (typ, ''.join(fields)))
        f.write('}\n')
graphs = sorted(f[:-4] for f in os.listdir(navigation)) if os.path.isdir(navigation) else []
if graphs:
    nav = '  public static final class navigation {\n%s  }\n' % ''.join(
        '    public static final int %s = %s;\n' % (g, ids[('xml', g)][1]) for g in graphs if ('xml', g) in ids)
    for package in ('com.solsaren.poweredby', 'dosh.core'):
        path = os.path.join(out, *package.split('.'), 'R.java')
        s = open(path).read()
        open(path, 'w').write(s[:s.rindex('}')] + nav + '}\n')
