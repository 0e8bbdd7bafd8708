from helper import exclaim

def shout(name):
  return exclaim(name.toUpperCase())
