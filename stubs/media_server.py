#!/usr/bin/env python3
"""Stand-in for the app's media server, which can't be had: serves a folder of this machine.

  GET /index.php?dir=<folder path>  -> a JSON object whose values are the folder's entry names
  GET /<folder path><name>          -> the file itself

Usage: media_server.py FOLDER [PORT]   (PORT defaults to 8765, the app's directory_address)
"""
import functools
import json
import os
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


class MediaHandler(SimpleHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/index.php":
            return super().do_GET()
        folder = parse_qs(url.query).get("dir", [""])[0]
        target = os.path.realpath(os.path.join(self.directory, folder))
        if not (target + os.sep).startswith(os.path.realpath(self.directory) + os.sep) or not os.path.isdir(target):
            return self.send_error(404, "No such folder")
        names = sorted(os.listdir(target))
        body = json.dumps({str(i): name for i, name in enumerate(names)}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    folder = os.path.abspath(sys.argv[1])
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8765
    os.makedirs(folder, exist_ok=True)
    handler = functools.partial(MediaHandler, directory=folder)
    ThreadingHTTPServer(("localhost", port), handler).serve_forever()


if __name__ == "__main__":
    main()
