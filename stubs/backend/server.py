#!/usr/bin/env python3
"""
A small working replacement of the app's web server, which can't be had. It answers every
request the app builds (the paths are those of src/main/res/values/urls.xml) from state kept in
memory, with the reference lists read from reference.json beside this file.

Start it with:  python3 stubs/backend/server.py [port]   (default port 8731, bound to localhost)

GET list endpoints take query parameters. Every POST carries one form field, "content", holding a
JSON object of strings with the app's apikey inside. Every reply is HTTP 200 with a JSON object,
except the images (their own type; an unknown image is a 404). There is no mail server: the mail
of a forgotten password is kept in an outbox in memory and printed on stdout.
"""
import base64
import binascii
import itertools
import json
import math
import os
import re
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

API_KEY = "tunisie-emploi-local-key"  # R.string.API_KEY
PAGE_SIZE = 10

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "reference.json"), encoding="utf-8") as f:
    REFERENCE = json.load(f)
BY_ID = {key: {e["id"]: e for e in entries} for key, entries in REFERENCE.items()}
BY_GUIDE = {key: {e["guide"]: e for e in entries} for key, entries in REFERENCE.items()}

# Reference field (sent as <field>_id, filtered as <field>_guide) -> its list in REFERENCE.
REFS = {"contrat": "Contrat", "region": "Region", "niveau": "Niveau",
        "metier": "Metier", "type_emploi": "TypeEmploi", "experience": "Experience"}
# Annonce text keys as sent -> as stored and answered (nom as first_name, prenom as last_name).
ANNONCE_KEYS = {"titre": "titre", "description": "description", "email": "email", "tel": "tel",
                "adresse": "adresse", "nom_commercial": "nom_commercial", "fax": "fax",
                "siteweb": "siteweb", "nom": "first_name", "prenom": "last_name"}
# Profile keys per user type (1 candidate, 2 enterprise): text keys as sent -> as stored, and
# reference fields.
PROFILE_KEYS = {1: ({"tel": "tel", "adresse": "adresse", "nom": "first_name", "prenom": "last_name"},
                    ("experience", "niveau")),
                2: ({"tel": "tel", "adresse": "adresse", "nom_commercial": "nom_commercial",
                     "fax": "fax", "siteweb": "siteweb"}, ("metier",))}

users = {}         # id -> user
annonces = {}      # id -> annonce
favoris = set()    # (user id, annonce id)
dismissed = set()  # (user id, annonce id): alerts the user deleted
devices = {}       # device_id -> registration
outbox = []        # mails that would have been sent
images = {"annonces": {}, "profil": {}}  # stored file name -> bytes
user_ids, annonce_ids, image_ids = itertools.count(1), itertools.count(1), itertools.count(1)
lock = threading.Lock()


def num(value):
    try:
        return int(str(value).strip())
    except ValueError:
        return None


def text(value):
    if value is None:
        return ""
    if isinstance(value, float) and value.is_integer():
        value = int(value)
    return value if isinstance(value, str) else str(value)


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def result(name, **more):
    return dict(result=name, **more)


def ref(field, ref_id):
    entry = BY_ID[REFS[field]].get(ref_id)
    return dict(entry) if entry else None


def guide_of(item, field):
    entry = BY_ID[REFS[field]].get(item[field + "_id"])
    return entry["guide"] if entry else None


def bad_refs(c, fields):
    """True when a sent <field>_id is neither "" nor a known reference id."""
    return any(c.get(f + "_id") and num(c[f + "_id"]) not in BY_ID[REFS[f]] for f in fields)


def apply_refs(item, c, fields):
    for f in fields:
        if f + "_id" in c:
            item[f + "_id"] = num(c[f + "_id"])  # "" -> None: no reference


def decode_image(data):
    """(bytes, extension) from standard or URL-safe Base64, or None when it is not an image."""
    data = data.split(",", 1)[1] if data.startswith("data:") else data
    # A "+" that reached us unescaped in the form became a space.
    data = re.sub(r"\s", "", data.replace(" ", "+")).replace("-", "+").replace("_", "/")
    try:
        raw = base64.b64decode(data + "=" * (-len(data) % 4), validate=True)
    except (binascii.Error, ValueError):
        return None
    if raw.startswith(b"\xff\xd8\xff"):
        return raw, "jpg"
    if raw.startswith(b"\x89PNG\r\n\x1a\n"):
        return raw, "png"
    return None


def save_image(kind, prefix, image, old_name):
    images[kind].pop(old_name, None)
    name = "%s_%d.%s" % (prefix, next(image_ids), image[1])
    images[kind][name] = image[0]
    return name


# ---- lists ----

def annonce_entry(a):
    entry = {key: a[key] for key in ("id", "titre", "description", "email", "tel", "adresse", "offre_demande")}
    names = ("nom_commercial", "fax", "siteweb") if a["offre_demande"] == 1 else ("first_name", "last_name")
    entry.update({key: a[key] for key in names})
    entry.update(photo=a["photo"], created_at=a["created_at"], updated_at=a["updated_at"])
    for field, key in REFS.items():
        nested = ref(field, a[field + "_id"])
        if nested:
            entry[key] = nested
    entry["etat"] = a["etat"]
    return entry


def page_reply(items, page):
    """{"nbrPage": N, "0": {...}, ...}: newest first, PAGE_SIZE entries a page, pages from 1."""
    items = sorted(items, key=lambda a: a["id"], reverse=True)
    reply = {"nbrPage": math.ceil(len(items) / PAGE_SIZE)}
    page = num(page) or 1
    chunk = items[(page - 1) * PAGE_SIZE:page * PAGE_SIZE] if page >= 1 else []
    for i, a in enumerate(chunk):
        reply[str(i)] = annonce_entry(a)
    return reply


def active(kind):
    return [a for a in annonces.values()
            if a["etat"] == 1 and (kind not in (1, 2) or a["offre_demande"] == kind)]


def get_annonces(q):
    """URL_LAST and URL_SEARCH: active annonces of the kind, AND-ed over the given filters."""
    items = active(num(q.get("offre_demande")))
    for field in REFS:
        if q.get(field + "_guide"):
            guide = num(q[field + "_guide"])
            items = [a for a in items if guide is not None and guide_of(a, field) == guide]
    word = q.get("word", "").strip().casefold()
    if word:
        items = [a for a in items if word in a["titre"].casefold() or word in a["description"].casefold()]
    return page_reply(items, q.get("page"))


def get_mine(q):
    uid = num(q.get("user_id"))
    return page_reply([a for a in annonces.values() if uid is not None and a["user_id"] == uid], q.get("page"))


def get_favoris(q):
    uid = num(q.get("fuser"))
    ids = {aid for (u, aid) in favoris if u == uid}
    return page_reply([a for a in active(num(q.get("offre_demande"))) if a["id"] in ids], q.get("page"))


def get_alerts(q):
    """Active annonces of the saved kind whose métier and région are among the saved ones (an
    empty selection means any), less the dismissed ones. No saved kind (0): no alerts."""
    u = users.get(num(q.get("fuser")))
    if not u or u["of"] not in (1, 2):
        return {"nbrPage": 0}
    items = [a for a in active(u["of"])
             if (not u["metiers"] or guide_of(a, "metier") in u["metiers"])
             and (not u["regions"] or guide_of(a, "region") in u["regions"])
             and (u["id"], a["id"]) not in dismissed]
    return page_reply(items, q.get("page"))


def get_proporties(q):
    return REFERENCE


# ---- accounts ----

def user_by_email(email):
    email = email.strip().lower()
    return next((u for u in users.values() if email and u["email"].lower() == email), None)


def user_json(u):
    j = {"flag_ec": u["type"], "id": u["id"], "email_address": u["email"], "tel": u["tel"],
         "adresse": u["adresse"], "logo": u["logo"], "offre_demande_reglage": u["of"],
         "Metiers": [BY_GUIDE["Metier"][g] for g in u["metiers"]],
         "Regions": [BY_GUIDE["Region"][g] for g in u["regions"]]}
    text_keys, ref_fields = PROFILE_KEYS[u["type"]]
    j.update({attr: u[attr] for attr in text_keys.values()})
    for field in ref_fields:
        nested = ref(field, u[field + "_id"])
        if nested:
            j[REFS[field]] = nested
    return j


def post_signup(c):
    email, password, kind = c.get("email", "").strip(), c.get("password", "").strip(), num(c.get("type"))
    if not email or not password or kind not in (1, 2):
        return result("ERROR PARAMS")
    if user_by_email(email):
        return result("ERROR EMAIL EXIST")
    uid = next(user_ids)
    users[uid] = {"id": uid, "type": kind, "email": email, "password": password, "tel": "",
                  "adresse": "", "logo": "", "first_name": "", "last_name": "", "nom_commercial": "",
                  "fax": "", "siteweb": "", "experience_id": None, "niveau_id": None,
                  "metier_id": None, "of": 0, "metiers": [], "regions": []}
    return result("SUCCESS", id=uid)


def post_login(c):
    u = user_by_email(c.get("email", ""))
    if not u or u["password"] != c.get("password", "").strip():
        return result("ERROR LOGIN")
    return result("SUCCESS", user=user_json(u))


def post_profile(c):
    """Profile fields, photo upload (logo) and photo delete (is_delete) on one URL, keyed by id."""
    u = users.get(num(c.get("id")))
    if not u:
        return result("ERROR USER")
    text_keys, ref_fields = PROFILE_KEYS[u["type"]]
    email = c.get("email", "").strip()
    other = user_by_email(email)
    if other and other is not u:
        return result("ERROR EMAIL EXIST")
    if bad_refs(c, ref_fields):
        return result("ERROR PARAMS")
    logo = decode_image(c["logo"]) if c.get("logo") else None
    if c.get("logo") and not logo:
        return result("ERROR UPLOAD PHOTO")
    if email:  # the email is the login: "" leaves it as it is
        u["email"] = email
    for key, attr in text_keys.items():
        if key in c:
            u[attr] = c[key]
    apply_refs(u, c, ref_fields)
    if c.get("is_delete") == "1":
        images["profil"].pop(u["logo"], None)
        u["logo"] = ""
    if logo:
        u["logo"] = save_image("profil", "p%d" % u["id"], logo, u["logo"])
        return result("SUCCESS", logo=u["logo"])
    return result("SUCCESS")


def post_password(c):
    u = user_by_email(c.get("email", ""))
    if not u:
        return result("ERROR EMAIL DOES NOT EXIST")
    if u["password"] != c.get("old_password", "").strip():
        return result("ERROR PASSWORD")
    if not c.get("new_password", "").strip():
        return result("ERROR PARAMS")
    u["password"] = c["new_password"].strip()
    return result("SUCCESS")


def post_forgot(c):
    u = user_by_email(c.get("email", ""))
    if not u:
        return result("ERROR EMAIL DOES NOT EXIST")
    u["password"] = secrets.token_urlsafe(6)
    mail = {"to": u["email"], "date": now(), "subject": "Tunisie Emploi : votre nouveau mot de passe",
            "body": "Bonjour,\nVotre nouveau mot de passe est : %s\n" % u["password"]}
    outbox.append(mail)
    print("---- mail to %(to)s (%(date)s)\nSubject: %(subject)s\n%(body)s----" % mail, flush=True)
    return result("SUCCESS")


def post_settings(c):
    """Alert settings, replaced as a whole: a missing metiers or regions key means none."""
    u = users.get(num(c.get("user_id")))
    if not u:
        return result("ERROR USER")
    of = num(c.get("of"))
    if of not in (0, 1, 2):
        return result("ERROR PARAMS")
    u["of"] = of
    for key, ref_key in (("metiers", "Metier"), ("regions", "Region")):
        guides = [int(g) for g in re.findall(r"\d+", c.get(key, ""))]
        u[key] = [g for i, g in enumerate(guides) if g in BY_GUIDE[ref_key] and g not in guides[:i]]
    return result("SUCCESS")


# ---- annonces, favourites, alerts, devices ----

def post_publish(c):
    kind = num(c.get("offre_demande"))
    if kind not in (1, 2) or not c.get("titre") or not c.get("description"):
        return result("ERROR PARAMS")
    uid = num(c["user_id"]) if c.get("user_id") else None  # no user_id: a guest
    if c.get("user_id") and uid not in users:
        return result("ERROR USER")
    if bad_refs(c, REFS):
        return result("ERROR PARAMS")
    photo = decode_image(c["photo"]) if c.get("photo") else None
    if c.get("photo") and not photo:
        return result("ERROR UPLOAD PHOTO")
    aid = next(annonce_ids)
    a = {"id": aid, "user_id": uid, "offre_demande": kind, "etat": 1, "photo": "", "created_at": now()}
    a["updated_at"] = a["created_at"]
    a.update({attr: c.get(key, "") for key, attr in ANNONCE_KEYS.items()})
    a.update({f + "_id": num(c.get(f + "_id", "")) for f in REFS})
    if photo:
        a["photo"] = save_image("annonces", "a%d" % aid, photo, "")
    annonces[aid] = a
    return result("SUCCESS")


def owned(c):
    a = annonces.get(num(c.get("id")))
    return a if a and a["user_id"] is not None and a["user_id"] == num(c.get("user_id")) else None


def post_modify(c):
    a = owned(c)
    if not a:
        return result("ERROR ANNONCE")
    if bad_refs(c, REFS):
        return result("ERROR PARAMS")
    photo = decode_image(c["photo"]) if c.get("photo") else None
    if c.get("photo") and not photo:
        return result("ERROR UPLOAD PHOTO")
    a.update({attr: c[key] for key, attr in ANNONCE_KEYS.items() if key in c})
    apply_refs(a, c, REFS)
    if c.get("is_delete") == "1":
        images["annonces"].pop(a["photo"], None)
        a["photo"] = ""
    if photo:
        a["photo"] = save_image("annonces", "a%d" % a["id"], photo, a["photo"])
    a["updated_at"] = now()
    return result("SUCCESS")


def post_delete(c):
    a = owned(c)
    if not a:
        return result("ERROR ANNONCE")
    del annonces[a["id"]]
    images["annonces"].pop(a["photo"], None)
    for pairs in (favoris, dismissed):
        pairs.difference_update({p for p in pairs if p[1] == a["id"]})
    return result("SUCCESS")


def user_and_annonce(c):
    """(user id, annonce id) of a favourite or alert request, or an error reply."""
    uid, aid = num(c.get("user_id")), num(c.get("annonce_id"))
    if uid not in users:
        return result("ERROR USER")
    if aid not in annonces:
        return result("ERROR ANNONCE")
    return uid, aid


def post_favoris_add(c):
    pair = user_and_annonce(c)
    if isinstance(pair, dict):
        return pair
    if pair in favoris:
        return result("ERROR ALREADY EXIST")
    favoris.add(pair)
    return result("SUCCESS")


def post_favoris_delete(c):
    pair = user_and_annonce(c)
    if isinstance(pair, dict):
        return pair
    if pair not in favoris:
        return result("ERROR NOT EXIST")
    favoris.discard(pair)
    return result("SUCCESS")


def post_alert_delete(c):
    pair = user_and_annonce(c)
    if isinstance(pair, dict):
        return pair
    dismissed.add(pair)
    return result("SUCCESS")


def post_device(c):
    if not c.get("device_id"):
        return result("ERROR PARAMS")
    devices[c["device_id"]] = {key: c.get(key, "") for key in ("token", "app_id", "type")}
    return result("SUCCESS")


GETS = {"/annonces/last": get_annonces, "/annonces/search": get_annonces, "/annonces/mine": get_mine,
        "/favoris/list": get_favoris, "/alerts/list": get_alerts, "/proporties": get_proporties}
POSTS = {"/annonces/publish": post_publish, "/annonces/modify": post_modify,
         "/annonces/delete": post_delete, "/favoris/add": post_favoris_add,
         "/favoris/delete": post_favoris_delete, "/alerts/delete": post_alert_delete,
         "/alerts/settings": post_settings, "/users/signup": post_signup, "/users/login": post_login,
         "/users/profile": post_profile, "/users/password": post_password,
         "/users/forgot": post_forgot, "/devices/register": post_device}
# Longest prefix first: a thumbnail is the same stored image.
IMAGE_PREFIXES = (("/images/annonces/thumbs/", "annonces"), ("/images/annonces/", "annonces"),
                  ("/images/profil/thumbs/", "profil"), ("/images/profil/", "profil"))


def form_fields(raw):
    """Form or query fields decoded as UTF-8, or as ISO-8859-1 when the bytes are not UTF-8."""
    for encoding in ("utf-8", "latin-1"):
        try:
            return parse_qs(raw.decode(encoding), keep_blank_values=True, encoding=encoding, errors="strict")
        except UnicodeDecodeError:
            pass


class Handler(BaseHTTPRequestHandler):

    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, reply):
        self.send(200, json.dumps(reply, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        url = urlsplit(self.path)
        for prefix, kind in IMAGE_PREFIXES:
            if url.path.startswith(prefix):
                data = images[kind].get(url.path[len(prefix):])
                if data is None:
                    return self.send(404, b"", "text/plain")
                return self.send(200, data, "image/png" if data.startswith(b"\x89PNG") else "image/jpeg")
        handler = GETS.get(url.path)
        # http.server reads the request line as ISO-8859-1: back to its bytes.
        q = {key: values[0] for key, values in form_fields(url.query.encode("latin-1")).items()}
        with lock:
            self.send_json(handler(q) if handler else result("ERROR URL"))

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        handler = POSTS.get(urlsplit(self.path).path)
        try:
            c = json.loads(form_fields(raw).get("content", [""])[0])
        except ValueError:
            c = None
        if not handler:
            reply = result("ERROR URL")
        elif not isinstance(c, dict):
            reply = result("ERROR PARAMS")
        elif text(c.get("apikey")) != API_KEY:
            reply = result("ERROR APIKEY")
        else:
            with lock:
                reply = handler({key: text(value) for key, value in c.items()})
        self.send_json(reply)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8731
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("Tunisie Emploi web server replacement on http://localhost:%d/" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
