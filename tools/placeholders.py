#!/usr/bin/python3
"""Placeholder art generator for anthill_mcg (not the real art).

Writes src/main/assets/images/: one flat shape per image on a transparent
background, the two atlases (ants.atlas, raindrop.atlas + their PNGs), and the
button / gauge art named by the ui.Button.* and ui.VerticalGauge.* keys of
src/main/assets/layout/480x320.properties (that file is hand-written).
Needs Debian's python3-pil and fonts-dejavu-core:
    apt-get install -y python3-pil fonts-dejavu-core && /usr/bin/python3 tools/placeholders.py
Sizes follow the geometry the game code assumes (see comments below).
"""
import math
import os

from PIL import Image, ImageDraw, ImageFont

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'images')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
GROUND = (139, 115, 85, 255)  # suggested field colour; watercrop4 frame uses it


def new(w, h):
    return Image.new('RGBA', (w, h), (0, 0, 0, 0))


def save(img, name):
    img.quantize(colors=64, method=Image.Quantize.FASTOCTREE).save(os.path.join(OUT, name), optimize=True)


def lighter(c, f=0.55):
    return tuple(int(v + (255 - v) * f) for v in c[:3]) + (255,)


def darker(c, f=0.55):
    return tuple(int(v * f) for v in c[:3]) + (255,)


def text(img, s, color=None, box=None, size=None):
    """Centre s in box (default: whole image), shrinking the font until it fits."""
    d = ImageDraw.Draw(img)
    x0, y0, x1, y1 = box or (0, 0, img.width, img.height)
    size = size or min(16, y1 - y0 - 4)
    size = min(size, y1 - y0 - 4)
    while True:
        f = ImageFont.truetype(FONT, size)
        l, t, r, b = d.textbbox((0, 0), s, font=f)
        if (r - l <= x1 - x0 - 4 and b - t <= y1 - y0 - 2) or size <= 6:
            break
        size -= 1
    if color is None:  # readable on the pixel under the text centre
        p = img.getpixel(((x0 + x1) // 2, (y0 + y1) // 2))
        color = (0, 0, 0, 255) if sum(p[:3]) > 400 else (255, 255, 255, 255)
    d.text(((x0 + x1 - (r - l)) / 2 - l, (y0 + y1 - (b - t)) / 2 - t), s, font=f, fill=color)


def shape(name, w, h, kind, color, box=None, pts=None, label=None, outline=None):
    img = new(w, h)
    d = ImageDraw.Draw(img)
    box = box or (0, 0, w - 1, h - 1)
    if kind == 'rect':
        d.rectangle(box, fill=color, outline=outline, width=2 if outline else 0)
    elif kind == 'round':
        d.rounded_rectangle(box, radius=max(2, min(8, (box[3] - box[1]) // 4)), fill=color,
                            outline=outline, width=2 if outline else 0)
    elif kind == 'ellipse':
        d.ellipse(box, fill=color, outline=outline)
    else:
        d.polygon(pts, fill=color, outline=outline)
    if label:
        text(img, label)
    if name:
        save(img, name)
    return img


def star(cx, cy, r1, r2, n, rot=0.0):
    return [(cx + (r1 if i % 2 == 0 else r2) * math.cos(rot + i * math.pi / n),
             cy + (r1 if i % 2 == 0 else r2) * math.sin(rot + i * math.pi / n)) for i in range(2 * n)]


def flame(w, h, k=1.0, lean=0):
    """Tear-drop flame pointing up, scaled by k inside a w x h box."""
    cx, r = w / 2, w * 0.38 * k
    cy = h - r - 1
    return [(cx + lean, h - 1 - (h - 2) * k), (cx + r, cy), (cx + r * .7, cy + r * .7), (cx, cy + r),
            (cx - r * .7, cy + r * .7), (cx - r, cy)]


def pie(name, w, h, color, stages):
    for i in range(stages):  # stage 1 whole, later stages eaten away
        img = new(w, h)
        ImageDraw.Draw(img).pieslice((1, 1, w - 2, h - 2), -90, -90 + 360 * (stages - i) / stages, fill=color)
        save(img, name % (i + 1))


def ant(dx, head=0):
    """An ant in 22x22 facing +x (rotation 0 = right): thin body with three leg spikes per side."""
    def side(sign, up):  # one body side from head to tail; legs swing the other way on the other side
        pts = [(17, 11 - 3 * up)]
        for i, x in enumerate((14, 10, 6)):
            s = sign * (dx if i % 2 == 0 else -dx)
            pts += [(x + 1, 11 - 3 * up), (x + s, 11 - 10 * up), (x - 1, 11 - 3 * up)]
        return pts + [(3, 11 - 3 * up)]
    return [(21, 11 + head)] + side(1, 1) + [(0, 11)] + side(-1, -1)[::-1]


def ant_frames():
    black, red = (30, 30, 30, 255), (205, 30, 30, 255)
    frames = []
    for prefix, col in (('ant', black), ('redant', red)):
        for i, dx in enumerate((2, -2, 0, 1)):
            frames.append(('%s%d.png' % (prefix, i + 1), col, ant(dx)))
        for i, hd in enumerate((-2, -3, 2, 3)):
            frames.append(('%s_headshake%d.png' % (prefix, i + 1), col, ant(0, hd)))
    frames.append(('ghostant.png', (245, 245, 245, 210), ant(0)))
    frames.append(('ant_shocked.png', (255, 225, 30, 255), ant(3)))
    atlas = new(512, 32)  # POT sheet, frames 22x22 with 2 px gaps
    lines = ['# Ant frames (placeholder art), written by tools/placeholders.py: name x y w h',
             'ants_atlas.png']
    for i, (name, col, pts) in enumerate(frames):
        x = i * 24
        ImageDraw.Draw(atlas).polygon([(px + x, py) for px, py in pts], fill=col)
        lines.append('%s %d 0 22 22' % (name, x))
    save(atlas, 'ants_atlas.png')
    open(os.path.join(OUT, 'ants.atlas'), 'w').write('\n'.join(lines) + '\n')
    drop = new(8, 16)
    ImageDraw.Draw(drop).polygon([(4, 1), (7, 7), (6, 10), (2, 10), (1, 7)], fill=(60, 140, 255, 255))
    save(drop, 'raindrop_atlas.png')
    open(os.path.join(OUT, 'raindrop.atlas'), 'w').write(
        '# Rain drop frame (placeholder art), written by tools/placeholders.py\nraindrop_atlas.png\n'
        'raindrop.png 1 1 6 10\n')


# HUD tool buttons: pattern, frame count, colour, label. All 40x40 (= the ...selected.png size,
# which AnimateButton forces). Frames grow from small to full size (played on showUp).
TOOLS = [('ma%@.png', 1, (120, 180, 230), 'Sun'), ('flamethrower_icon_%@.png', 7, (240, 120, 20), 'Fire'),
         ('ro%@.png', 1, (128, 128, 128), 'Rock'), ('mine_leaf%@.png', 8, (110, 120, 40), 'Mine'),
         ('st%@.png', 9, (215, 30, 60), 'Food'), ('watermelon_icon%@.png', 1, (50, 150, 50), 'Mel'),
         ('mh%@.png', 9, (150, 100, 55), 'Hill'), ('mhb%@.png', 11, (25, 25, 25), 'Blk'),
         ('mhr%@.png', 11, (200, 25, 25), 'Red'), ('firecracker_leaf_frame%@.png', 5, (170, 20, 60), 'Bang'),
         ('laser_tool%@.png', 4, (220, 40, 200), 'Lsr'), ('freezeray_icon%@.png', 7, (90, 200, 240), 'Ice'),
         ('fanbutton%@.png', 8, (90, 100, 130), 'Fan'), ('p%@.png', 9, (210, 180, 60), 'Path'),
         ('magnet_frame%@.png', 11, (190, 40, 40), 'Mgnt'), ('stormcloud%@.png', 4, (40, 90, 200), 'Rain')]


def hud_buttons():
    for fmt, n, col, label in TOOLS:
        for i in range(1, n + 1):
            m = int(18 * (n - i) / n)  # margin shrinks to 0 on the last frame
            img = shape(None, 40, 40, 'round', darker(col, 0.8), box=(m, m, 39 - m, 39 - m),
                        label=label if i == n else None)
            save(img, fmt.replace('%@', str(i)))
        shape(fmt.replace('%@', 'selected'), 40, 40, 'round', lighter(col), outline=(255, 255, 255, 255),
              label=label)


# ui.Button.<key>: (w, h, colour, word). Files button_<key>.png and button_<key>_selected.png.
BUTTONS = {
    'buynow': (480, 40, (30, 140, 40), 'Buy the full game'), 'buynowlink': (480, 40, (30, 140, 40), 'Buy now'),
    'moreRight': (24, 40, (110, 75, 35), '>'), 'moreLeft': (24, 40, (110, 75, 35), '<'),
    'spider': (40, 40, (70, 30, 90), 'Spider'), 'race': (48, 24, (230, 180, 0), 'Race'),
    'info': (36, 24, (40, 90, 170), 'info'), 'question': (20, 20, (40, 90, 170), '?'),
    'leftQuestion': (20, 20, (40, 90, 170), '?'), 'rightQuestion': (20, 20, (40, 90, 170), '?'),
    'blackRatio': (40, 18, (30, 30, 30), 'Blk'), 'redRatio': (40, 18, (200, 30, 30), 'Red'),
    'plus': (26, 26, (40, 130, 60), '+'), 'minus': (26, 26, (160, 50, 40), '-'),
    'moreAgg': (64, 18, (190, 50, 30), 'Angry'), 'moreCalm': (64, 18, (50, 120, 190), 'Calm'),
    'ok': (44, 22, (40, 130, 60), 'OK'), 'moreApps': (64, 22, (90, 60, 140), 'Apps'),
    'feedback': (68, 22, (40, 90, 170), 'Feedback'), 'twitter': (60, 22, (40, 150, 220), 'Twitter'),
    'facebook': (68, 22, (50, 80, 150), 'Facebook'), 'forum': (56, 22, (110, 75, 35), 'Forum'),
}
for key, word in [('aboutSpider', 'Spider'), ('aboutStorm', 'Storm'), ('aboutFan', 'Fan'),
                  ('aboutFreeze', 'Freeze ray'), ('aboutFlamethrower', 'Flamethrower'), ('aboutMagnet', 'Magnet'),
                  ('aboutLaser', 'Laser'), ('aboutFirecracker', 'Firecracker'), ('aboutMine', 'Mine'),
                  ('aboutMag', 'Magnifier'), ('aboutRock', 'Rock'), ('aboutFood', 'Food'), ('aboutHill', 'Hill'),
                  ('aboutPath', 'Path'), ('aboutRace', 'Race'), ('aboutDeadAnts', 'Dead ants')]:
    BUTTONS[key] = (140, 28, (110, 75, 35), word)
# ui.VerticalGauge.<key>: track colour, thumb colour. Track 16x80, thumb 24x12.
GAUGES = {'ratioGauge': ((150, 150, 150), (200, 30, 30)),
          'blackAggressiveGauge': ((90, 90, 90), (20, 20, 20)),
          'redAggressiveGauge': ((210, 120, 120), (200, 30, 30))}


def style_art():
    for key, (w, h, col, word) in BUTTONS.items():
        shape('button_%s.png' % key, w, h, 'round', col + (255,), label=word)
        shape('button_%s_selected.png' % key, w, h, 'round', lighter(col), outline=(255, 255, 0, 255), label=word)
    for key, (track, thumb) in GAUGES.items():
        shape('gauge_%s_track.png' % key, 16, 80, 'round', track + (255,))
        shape('gauge_%s_thumb.png' % key, 24, 12, 'round', thumb + (255,), outline=(255, 255, 255, 255))


def sprites():
    fire, ice, grey = (255, 130, 20, 255), (160, 225, 255, 220), (140, 140, 140, 255)
    shadow = (0, 0, 0, 140)
    # Splash / About / HUD chrome
    img = shape(None, 480, 320, 'rect', GROUND)
    text(img, 'Anthill', size=56)
    save(img, 'splash.png')
    shape('hud_stick.png', 960, 16, 'rect', (120, 80, 40, 255))  # >= screen width (AboutMenu crops it)
    shape('about_title.png', 240, 30, 'round', (120, 80, 40, 255), label='About Anthill')
    shape('about_logo.png', 36, 36, 'ellipse', (40, 130, 60, 255), label='logo')
    shape('copyright_text.png', 180, 12, 'rect', (90, 70, 50, 255), label='(c) placeholder art')
    shape('tools.png', 120, 24, 'round', (60, 40, 20, 255), label='Tools')
    shape('statistics.png', 120, 24, 'round', (60, 40, 20, 255), label='Statistics')
    # Antometer: 184x150 panel plus a 24x50 tab on its right edge (tabRect 184,50,24,50)
    shape('antometer_tab.png', 208, 150, 'poly', (205, 175, 115, 255),
          pts=[(0, 0), (183, 0), (183, 50), (207, 50), (207, 99), (183, 99), (183, 149), (0, 149)])
    shape('tab_arrow_right.png', 12, 20, 'poly', (255, 255, 255, 255), pts=[(0, 0), (11, 10), (0, 19)])
    shape('tab_arrow_left.png', 12, 20, 'poly', (255, 255, 255, 255), pts=[(11, 0), (0, 10), (11, 19)])
    shape('ant_gauge.png', 48, 6, 'poly', (180, 20, 20, 255), pts=[(0, 0), (44, 2), (47, 3), (44, 3), (0, 5)])
    # Ant overlays
    shape('ant_frozen.png', 26, 26, 'ellipse', ice)
    for i in range(11):
        k = [.5, .7, .9, 1, .95, .85, .75, .6, .45, .3, .2][i]
        shape('ant_burn%d.png' % (i + 1), 26, 26, 'poly', (255, 100 + 12 * i, 20, 255), pts=flame(26, 26, k, i % 3 - 1))
    # Leaves (lens shapes) and their shadows; the hit rect is the leaf inset by 20 / 10 px
    for i in range(7):
        w, h = 72 + 4 * i, 44 + 2 * i
        pts = [(w * t / 16, h / 2 - (h / 2 - 1) * math.sin(math.pi * t / 16)) for t in range(17)]
        pts += [(w * t / 16, h / 2 + (h / 2 - 1) * math.sin(math.pi * t / 16)) for t in range(15, 0, -1)]
        pts = [(min(x, w - 1), y) for x, y in pts]
        shape('leaf%d.png' % (i + 1), w, h, 'poly', (40 + 15 * i, 150 - 8 * i, 40, 255), pts=pts)
        shape('leaf%d_shadow.png' % (i + 1), w, h, 'poly', (0, 0, 0, 255), pts=pts)
    # Smoke
    shape('smoke.png', 32, 32, 'ellipse', (150, 150, 150, 170))
    for i in range(9):
        r = 4 + i
        shape('smoke%d.png' % (i + 1), 24, 24, 'ellipse', (120, 120, 120, 220 - 18 * i), box=(12 - r, 12 - r, 11 + r, 11 + r))
    # Spider 48x48 (spider1 size drives all spider placement), thread 4x64 (tiled, power of two)
    for i in range(6):
        shape('spider%d.png' % (i + 1), 48, 48, 'poly', (70, 30, 90, 255), pts=star(24, 24, 23, 9, 8, i * 0.08))
    shape('spider_burned.png', 48, 48, 'poly', (45, 40, 35, 255), pts=star(24, 24, 23, 9, 8))
    shape('spider_frozen.png', 48, 48, 'poly', (170, 230, 255, 255), pts=star(24, 24, 23, 9, 8))
    for i in range(4):
        shape('spiderflame%d.png' % (i + 1), 32, 32, 'poly', fire, pts=flame(32, 32, .7 + .1 * i, i % 2 * 2 - 1))
    shape('spider_string.png', 4, 64, 'rect', (235, 235, 235, 255))
    shape('spider_string_burned.png', 4, 64, 'rect', (60, 55, 50, 255))
    shape('shadow_oval.png', 48, 20, 'ellipse', shadow)
    shape('shadow_circle.png', 80, 80, 'ellipse', shadow)
    # Water (tiled textures are power of two)
    shape('texture_water.png', 64, 64, 'rect', (40, 110, 220, 230))
    shape('texture_ripple.png', 64, 64, 'ellipse', (150, 205, 255, 110), box=(6, 18, 57, 45))
    img = shape(None, 480, 320, 'rect', GROUND)  # frame 16 px wide, centre transparent
    ImageDraw.Draw(img).rectangle((16, 16, 463, 303), fill=(0, 0, 0, 0))
    save(img, 'watercrop4.png')
    shape('water_top.png', 480, 16, 'rect', (90, 160, 240, 255))
    for i in range(4):
        pts = [(x, 3 + 3 * math.sin(x / 20 + i * 1.5)) for x in range(0, 480, 8)] + [(479, 7), (479, 11), (0, 11)]
        shape('foam%d.png' % (i + 1), 480, 12, 'poly', (240, 250, 255, 200), pts=pts)
    shape('leftcloud.png', 200, 120, 'ellipse', (80, 85, 95, 235))
    shape('rightcloud.png', 200, 120, 'ellipse', (95, 100, 110, 235))
    for i in (1, 2):  # horizontal bolt; the code scales its width to the strike distance
        pts = [(16 * k, 6 + (k + i) % 2 * 16) for k in range(9)]
        pts = [(min(x, 127), y) for x, y in pts]
        shape('lightningbolt%d.png' % i, 128, 32, 'poly', (255, 250, 140, 255), pts=pts + [(x, y + 6) for x, y in pts[::-1]])
    shape('lightning_burn.png', 40, 24, 'ellipse', (40, 30, 20, 200))
    # Tools
    shape('magnifying_glass.png', 64, 64, 'poly', (170, 215, 255, 210),  # focus = bottom-left corner
          pts=[(0, 63), (28, 8), (46, 0), (63, 14), (58, 34)])
    for i in range(7):  # burn box is (left+20, y+10, 200x40): flame band right of the nozzle
        v = (i % 3) * 6
        shape('flamethrower_%d.png' % (i + 1), 240, 120, 'poly', (255, 110 + 15 * i, 20, 255),
              pts=[(0, 80), (24, 78), (150, 64 - v), (222 - v, 68), (239, 90), (222 - v, 112), (150, 117), (24, 102), (0, 100)])
    for i in range(6):  # freeze spot is (x+w/2-25, y-w/2) = local (55, 0): the beam's tip
        shape('freezeray%d.png' % (i + 1), 80, 80, 'poly', (120 + 10 * i, 210, 255, 230),
              pts=[(0, 79), (0, 64), (46, 8), (55, 0), (62, 6), (16 - i, 79)])
    for i in range(3):
        shape('fan%d.png' % (i + 1), 64, 64, 'poly', (150, 160, 185, 255), pts=star(32, 32, 31, 7, 3, i * 0.7))
    pie('straw%d.png', 40, 40, (220, 30, 60, 255), 6)  # width = eating range
    pie('watermelon%d.png', 64, 48, (50, 160, 60, 255), 7)
    for i in range(5):  # drawn at scale 0.5, so about 40 px on screen
        s = 72 + 4 * i
        shape('rock%d.png' % (i + 1), s, s, 'poly', (110 + 12 * i, 110 + 10 * i, 110 + 8 * i, 255),
              pts=star(s / 2, s / 2, s / 2 - 1, s / 2 - 6 - i, 5, i * 0.4))
    # Mine: Mine.frame() is a 50x50 square at position + (13,22) and the position is the image
    # centre, so every mine image puts its disc centre 13 right / 22 below the image centre.
    mine = [('mine_shadow.png', (0, 0, 0, 140)), ('mine_inactive.png', (95, 105, 60, 255)),
            ('mine_inactive_red.png', (220, 40, 30, 255)), ('mine_arming_frame1.png', (140, 120, 40, 255)),
            ('mine_arming_frame2.png', (200, 150, 30, 255)), ('mine_arming_frame3.png', (250, 200, 20, 255))]
    for name, col in mine:
        shape(name, 60, 80, 'ellipse', col, box=(43 - 16, 62 - 16, 43 + 16, 62 + 16))
    for i in range(5):
        r = [10, 17, 23, 28, 30][i]
        shape('explosion_frame%d.png' % (i + 1), 90, 110, 'ellipse', (255, 220 - 30 * i, 40, 255 - 30 * i),
              box=(58 - r, 77 - r, 58 + r, 77 + r))
    # Firecracker 20x40: red stick with a fuse that burns down over fuse_1..18
    def cracker(fuse):
        return [(2, 40 - 1), (2, 14), (9, 14), (9, 14 - fuse), (11, 14 - fuse), (11, 14), (17, 14), (17, 39)]
    shape('firecracker.png', 20, 40, 'poly', (200, 20, 40, 255), pts=cracker(13))
    shape('firecracker_shadow.png', 20, 40, 'poly', (0, 0, 0, 255), pts=cracker(13))
    for i in range(18):
        shape('fuse_%d.png' % (i + 1), 20, 40, 'poly', (200 + 3 * i, 20 + 5 * i, 40, 255), pts=cracker(round(13 * (17 - i) / 17)))
    for i in range(5):
        r = [8, 14, 20, 26, 31][i]
        shape('f_explosion_%d.png' % (i + 1), 64, 64, 'ellipse', (255, 240 - 40 * i, 60, 255 - 25 * i),
              box=(32 - r, 32 - r, 31 + r, 31 + r))
    shape('magnet_magnet.png', 40, 40, 'poly', (200, 30, 30, 255),
          pts=[(0, 0), (12, 0), (12, 26), (28, 26), (28, 0), (39, 0), (39, 39), (0, 39)])
    shape('magnet_chain.png', 8, 32, 'rect', (120, 120, 130, 255), box=(1, 0, 6, 31))
    shape('laser_bulb.png', 16, 16, 'ellipse', (255, 40, 40, 255))
    # Ant hill: hill7 biggest mound ... hill2 smallest, hill1 the hole
    for i in range(2, 8):
        w, h = 40 + 12 * i, 30 + 9 * i
        shape('hill%d.png' % i, w, h, 'ellipse', (165 - 8 * i, 115 - 6 * i, 65 - 3 * i, 255))
    shape('hill1.png', 22, 14, 'ellipse', (35, 20, 10, 255))
    flag = [(0, 0), (19, 6), (3, 12), (3, 23), (0, 23)]
    shape('blackflag.png', 20, 24, 'poly', (20, 20, 20, 255), pts=flag)
    shape('redflag.png', 20, 24, 'poly', (210, 30, 30, 255), pts=flag)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    ant_frames()
    hud_buttons()
    style_art()
    sprites()
