# Host-side stand-in: the GDAL half of GdalTABWriteHandler, writing TAB tables with the "MapInfo File" driver.
# Reads one JSON request on stdin and prints the new row ids (insert) or the row count (update, delete),
# one number a line. Errors go to stderr with exit status 1.
import json
import sys

from osgeo import gdal, ogr, osr

ogr.UseExceptions()
gdal.PushErrorHandler("CPLQuietErrorHandler")

# Types the driver creates directly; "logical" and "smallint" are made as Char(1)/Char(2) and relabelled.
TYPES = {"char": ogr.OFTString, "integer": ogr.OFTInteger, "float": ogr.OFTReal, "decimal": ogr.OFTReal,
         "date": ogr.OFTDate, "time": ogr.OFTTime, "datetime": ogr.OFTDateTime,
         "logical": ogr.OFTString, "smallint": ogr.OFTString}
RELABEL = {"logical": (1, "Logical", b"L"), "smallint": (2, "SmallInt", b"C")}


def spatial_reference(proj4):
    if not proj4:
        return None
    srs = osr.SpatialReference()
    srs.ImportFromProj4(proj4)
    srs.SetAxisMappingStrategy(osr.OAMS_TRADITIONAL_GIS_ORDER)
    return srs


def create(req):
    srs = spatial_reference(req.get("proj4"))
    path = req["path"]
    name = path.replace("\\", "/").rsplit("/", 1)[-1].rsplit(".", 1)[0]
    ds = ogr.GetDriverByName("MapInfo File").CreateDataSource(path)
    gtype = ogr.wkbUnknown if req.get("spatial") else ogr.wkbNone
    lyr = ds.CreateLayer(name, srs, gtype, ["ENCODING=CP1252"])
    for field in req["fields"]:
        kind = field["type"]
        fd = ogr.FieldDefn(field["name"], TYPES[kind])
        fd.SetWidth(RELABEL[kind][0] if kind in RELABEL else field.get("width", 0))
        fd.SetPrecision(field.get("decimals", 0))
        lyr.CreateField(fd)
    written = [lyr.GetLayerDefn().GetFieldDefn(i).GetName() for i in range(len(req["fields"]))]
    lyr = None
    ds = None
    relabel(path, [(n, f["type"]) for n, f in zip(written, req["fields"]) if f["type"] in RELABEL])


def relabel(path, fields):
    """Turns the Char columns standing for Logical/SmallInt into those types (.tab text and .dat field type)."""
    if not fields:
        return
    with open(path, encoding="latin-1", newline="") as tab:
        text = tab.read()
    dat_path = path[:-4] + (".dat" if path[-4:].islower() else ".DAT")
    with open(dat_path, "r+b") as dat:
        header = dat.read(32)
        count = (int.from_bytes(header[8:10], "little") - 33) // 32
        names = []
        for i in range(count):
            dat.seek(32 + 32 * i)
            names.append(dat.read(11).rstrip(b"\0").decode("latin-1").lower())
        for name, kind in fields:
            width, label, code = RELABEL[kind]
            text = text.replace(" %s Char (%d) ;" % (name, width), " %s %s ;" % (name, label), 1)
            dat.seek(32 + 32 * names.index(name.lower()) + 11)
            dat.write(code)
    with open(path, "w", encoding="latin-1", newline="") as tab:
        tab.write(text)


def set_values(feature, defn, values, strict):
    for name, value in values.items():
        index = defn.GetFieldIndex(name)
        if index < 0:
            if strict:
                raise ValueError("no column " + name)
            continue
        if value is None:
            feature.SetFieldNull(index)
        elif isinstance(value, bool):
            if defn.GetFieldDefn(index).GetType() == ogr.OFTString:
                feature.SetField(index, "T" if value else "F")
            else:
                feature.SetField(index, int(value))
        else:
            feature.SetField(index, value)


def set_geometry(feature, lyr, item):
    """Sets the geometry from "wkt", moved from the "proj4" system into the table's when they differ."""
    geometry = ogr.CreateGeometryFromWkt(item["wkt"]) if item.get("wkt") else None
    source, target = spatial_reference(item.get("proj4")), lyr.GetSpatialRef()
    if geometry is not None and source is not None and target is not None and not target.IsLocal() \
            and not source.IsSame(target):
        target = target.Clone()
        target.SetAxisMappingStrategy(osr.OAMS_TRADITIONAL_GIS_ORDER)
        geometry.AssignSpatialReference(source)
        geometry.TransformTo(target)
    feature.SetGeometry(geometry)


def insert(req, lyr):
    defn = lyr.GetLayerDefn()
    for item in req["features"]:
        feature = ogr.Feature(defn)
        set_values(feature, defn, item["values"], False)
        set_geometry(feature, lyr, item)
        lyr.CreateFeature(feature)
        print(feature.GetFID())


def update(req, lyr):
    count = 0
    for fid in req["ids"]:
        try:
            feature = lyr.GetFeature(fid)
        except RuntimeError:
            feature = None  # no such row
        if feature is None:
            continue
        set_values(feature, lyr.GetLayerDefn(), req["values"], True)
        if "wkt" in req:
            set_geometry(feature, lyr, req)
        lyr.SetFeature(feature)
        count += 1
    print(count)


def delete(req, lyr):
    count = 0
    for fid in req["ids"]:
        try:
            lyr.DeleteFeature(fid)
            count += 1
        except RuntimeError:
            pass  # no such row, or already deleted
    print(count)


def main():
    req = json.loads(sys.stdin.read())
    if req["op"] == "create":
        create(req)
        return
    ds = ogr.Open(req["path"], update=1)
    lyr = ds.GetLayer(0)
    {"insert": insert, "update": update, "delete": delete}[req["op"]](req, lyr)
    lyr = None
    ds = None


if __name__ == "__main__":
    try:
        main()
    except Exception as e:
        sys.stderr.write("%s: %s\n" % (type(e).__name__, e))
        sys.exit(1)
