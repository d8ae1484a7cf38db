# Run from the project root: python3 build/make_remote_sets.py src/main/assets/remotes/dirs
# Makes the demo remote sets in src/main/assets/remotes/dirs/: per remote a gzip XML layout (the
# picture's size; the keys' names, codes and places on the picture) and its picture, encrypted with
# AES/CBC/PKCS5 under the key and IV that res/xml/remote_config_defaults.xml gives
# (sets_holder_properties).
import gzip, json, os, struct, sys, zlib
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes
from cryptography.hazmat.primitives import padding

KEY = b"DemoRemoteSetKey"
IV = b"DemoRemoteSetIV!"
root = sys.argv[1]

def nec_pronto(address, command):
    # Pronto learned code on 38 kHz (word 006D): leader, 32 bits LSB first, end mark and gap.
    pairs = [(0x156, 0xAB)]
    for byte in (address, address ^ 0xFF, command, command ^ 0xFF):
        for bit in range(8):
            pairs.append((0x15, 0x40 if (byte >> bit) & 1 else 0x15))
    pairs.append((0x15, 0x5F5))
    words = [0x0000, 0x006D, 0x0000, len(pairs)] + [w for p in pairs for w in p]
    return " ".join("%04X" % w for w in words)

def png(width, height, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

def encrypt(data):
    padder = padding.PKCS7(128).padder()
    enc = Cipher(algorithms.AES(KEY), modes.CBC(IV)).encryptor()
    return enc.update(padder.update(data) + padder.finalize()) + enc.finalize()

KEYS = [("general_power", 0x08), ("volume_vol_up", 0x02), ("volume_vol_down", 0x03),
        ("volume_mute", 0x09), ("general_input", 0x0B), ("navigation_select", 0x44)]

def write(name, codes, rgb):
    d = os.path.join(root, name)
    os.makedirs(d, exist_ok=True)
    # Keys in two columns of 40 x 40 px buttons on a 120 x 240 px picture.
    keys = "".join('    <key name="%s" x="%d" y="%d" w="40" h="40">%s</key>\n'
                   % (k, 10 + 60 * (i % 2), 20 + 70 * (i // 2), c) for i, (k, c) in enumerate(codes))
    xml = '<?xml version="1.0" encoding="utf-8"?>\n<remote width="120" height="240">\n  <keys>\n%s  </keys>\n</remote>\n' % keys
    with open(os.path.join(d, "layout"), "wb") as f:
        f.write(gzip.compress(xml.encode(), mtime=0))
    with open(os.path.join(d, "picture"), "wb") as f:
        f.write(encrypt(png(120, 240, rgb)))

# The IR blaster's remote: Pronto codes. The headset jack's: address and command bytes.
# The IR set has no input key: its code is empty, so the remote offers the External TV tab for it.
write("IR Blaster", [(k, "" if k == "general_input" else nec_pronto(0x04, c)) for k, c in KEYS], (40, 40, 48))
write("IR Headset Jack", [(k, "04 %02X" % c) for k, c in KEYS], (48, 40, 40))
print(json.dumps({"k": list(KEY), "v": list(IV)}))
