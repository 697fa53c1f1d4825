#!/usr/bin/env python3
"""Moves the support-library names in a library jar's classes to their AndroidX names (what Android's build does
for such libraries): rewrites the Utf8 entries of each class file's constant pool. Usage: jetify.py IN.jar OUT.jar"""
import struct, sys, zipfile

NAMES = [
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/graphics/ColorUtils', 'androidx/core/graphics/ColorUtils'),
    ('android/support/v4/view/animation/FastOutSlowInInterpolator', 'androidx/interpolator/view/animation/FastOutSlowInInterpolator'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rename(text):
    for old, new in NAMES:
        text = text.replace(old, new)
    return text


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = rename(data[pos + 3:pos + 3 + length].decode('utf-8', 'surrogatepass')).encode('utf-8', 'surrogatepass')
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            size = SIZES[tag]
            out.append(data[pos:pos + 1 + size])
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(data[pos:])
    return b''.join(out)


with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w', zipfile.ZIP_DEFLATED) as dst:
    for item in src.infolist():
        data = src.read(item)
        dst.writestr(item, jetify(data) if item.filename.endswith('.class') else data)
