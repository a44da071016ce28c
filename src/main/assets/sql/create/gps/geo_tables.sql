CREATE TABLE IF NOT EXISTS travel_judgment (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_date INTEGER, end_date INTEGER, term_date INTEGER, event_name TEXT, notification_target TEXT);--
CREATE TABLE IF NOT EXISTS moving_distance (_id INTEGER PRIMARY KEY AUTOINCREMENT, country TEXT, prefecture TEXT, yyyymmdd INTEGER, day_distance REAL, farthest_distance REAL, travel_check INTEGER);--
CREATE TABLE IF NOT EXISTS living_area (_id INTEGER PRIMARY KEY AUTOINCREMENT, tile_x INTEGER, tile_y INTEGER, zoom_level INTEGER, date INTEGER, yyyymmdd INTEGER);--
CREATE TABLE IF NOT EXISTS living_area_fixed (_id INTEGER PRIMARY KEY AUTOINCREMENT, tile_x INTEGER, tile_y INTEGER);--
