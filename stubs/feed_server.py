#!/usr/bin/env python3
"""Stand-in for the app's feed backend, which can't be had: a small HTTP server that computes each
answer from feed_data.json beside it. It listens where the app's strings say (lFeed in
src/main/res/values/strings.xml), so that setting is the only place its address lives.

  /feed?f=NAME               posts of one feed, with the settings
  /ch?db=DB&tb=TB            posts of the category whose data key is DB/TB
  /search?q=TEXT[&f=NAME]    posts whose title, description or category name holds TEXT
  /yp?c=DB/TB&v=VIDEO        the other videos of that channel, each carrying VIDEO's view count
  /cs?db=categories&tb=KEY   categories whose parent is KEY (top-level ones for an empty KEY)
  /category_search?q=TEXT    categories whose name or full name holds TEXT
  /img/...                   one small image, for every image address
"""
import json, os, re, time
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS = os.path.join(HERE, '..', 'src', 'main', 'res', 'values', 'strings.xml')
ADDRESS = urlsplit(re.search(r'name="lFeed">([^<]+)<', open(STRINGS).read()).group(1))
BASE = '%s://%s/' % (ADDRESS.scheme, ADDRESS.netloc)
DATA = json.load(open(os.path.join(HERE, 'feed_data.json')))
CATEGORIES = {c['id']: c for c in DATA['categories']}


def url(path):
    # a name without "/" is a drawable bundled with the app; anything else is served here
    return BASE + path if '/' in path else path


def category(c):
    return {'id': c['id'], 'category_image': url(c['image']), 'category_name': c['name'],
            'category_full_name': c['full_name'], 'category_thumbnail': url(c['thumbnail']),
            'category_identifier': c['identifier']}


def post(p, views=...):
    c = CATEGORIES[p['category']]
    return dict(category(c), id=p['id'], title=p['title'], description=p['description'],
                description_image=url(p['image']), epoc=str(int(time.time())), date=str(p['date']),
                video_id=p['video_id'], video_views=p.get('views') if views is ... else views)


def holds(text, *fields):
    return any(text.lower() in field.lower() for field in fields)


def answer(path, q):
    arg = lambda name: q.get(name, [''])[0]
    posts = DATA['posts']
    if path == '/cs':
        found = [c for c in DATA['categories'] if arg('db') == 'categories' and c['parent'] == arg('tb')]
        return {'feed': [category(c) for c in found]}
    if path == '/category_search':
        return {'feed': [category(c) for c in DATA['categories'] if holds(arg('q'), c['name'], c['full_name'])]}
    if path == '/feed':
        found = [post(p) for p in posts if arg('f') in p['feeds']]
    elif path == '/ch':
        key = arg('db') + '/' + arg('tb')
        found = [post(p) for p in posts if CATEGORIES[p['category']]['identifier'] == key]
    elif path == '/search':
        found = [post(p) for p in posts if (not arg('f') or arg('f') in p['feeds'])
                 and holds(arg('q'), p['title'], p['description'], CATEGORIES[p['category']]['name'])]
    elif path == '/yp':
        views = [p.get('views') for p in posts if p['video_id'] == arg('v')]
        found = [post(p, views[0] if views else None) for p in posts
                 if CATEGORIES[p['category']]['identifier'] == arg('c') and p['video_id'] != arg('v')]
    else:
        return None
    return {'feed': found, 'settings': [DATA['settings']]}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        parts = urlsplit(self.path)
        if parts.path.startswith('/img/'):
            body, kind = open(os.path.join(HERE, 'image.png'), 'rb').read(), 'image/png'
        else:
            reply = answer(parts.path, parse_qs(parts.query, keep_blank_values=True))
            if reply is None:
                self.send_error(404)
                return
            body, kind = json.dumps(reply).encode(), 'application/json'
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    print('feed server on ' + BASE, flush=True)
    HTTPServer((ADDRESS.hostname, ADDRESS.port), Handler).serve_forever()
