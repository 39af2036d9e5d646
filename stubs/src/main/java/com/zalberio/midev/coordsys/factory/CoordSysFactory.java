// Stand-in for the absent framework: builds coordinate systems from the legacy header codes (hand-written code tables).
package com.zalberio.midev.coordsys.factory;

import java.util.HashMap;
import java.util.Map;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.parser.LegacyCoordSysParams;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Turns legacy coordinate-system codes (projection type, datum, ellipsoid, unit, parameters) into
 * a {@link CoordSys}. Known datum indices use the table below; a custom datum (999, 9999) or an
 * unknown index uses the header's ellipsoid index and shift values.
 */
public class CoordSysFactory {
    private static final CoordSysFactory DEFAULT = new CoordSysFactory();

    /** Ellipsoid index -> {semi-major axis, inverse flattening (0 = sphere)}. */
    private static final Map<Integer, double[]> ELLIPSOIDS = new HashMap<>();
    /** Datum index -> {ellipsoid index, dx, dy, dz}. */
    private static final Map<Integer, double[]> DATUMS = new HashMap<>();

    /** Datum of the spherical web ("popular visualisation") Mercator: no datum shift at all. */
    private static final int DATUM_WEB_MERCATOR = 157;

    static {
        ELLIPSOIDS.put(0, new double[] {6378137.0, 298.257222101});     // GRS 80
        ELLIPSOIDS.put(1, new double[] {6378135.0, 298.26});            // WGS 72
        ELLIPSOIDS.put(2, new double[] {6378160.0, 298.25});            // Australian
        ELLIPSOIDS.put(3, new double[] {6378245.0, 298.3});             // Krassovsky
        ELLIPSOIDS.put(4, new double[] {6378388.0, 297.0});             // International 1924
        ELLIPSOIDS.put(5, new double[] {6378388.0, 297.0});             // Hayford
        ELLIPSOIDS.put(6, new double[] {6378249.145, 293.465});         // Clarke 1880
        ELLIPSOIDS.put(7, new double[] {6378206.4, 294.9786982});       // Clarke 1866
        ELLIPSOIDS.put(9, new double[] {6377563.396, 299.3249646});     // Airy 1830
        ELLIPSOIDS.put(10, new double[] {6377397.155, 299.1528128});    // Bessel 1841
        ELLIPSOIDS.put(11, new double[] {6377276.345, 300.8017});       // Everest 1830
        ELLIPSOIDS.put(12, new double[] {6370997.0, 0.0});              // Sphere
        ELLIPSOIDS.put(13, new double[] {6377340.189, 299.3249646});    // Airy modified
        ELLIPSOIDS.put(21, new double[] {6378160.0, 298.247167427});    // GRS 67
        ELLIPSOIDS.put(22, new double[] {6378200.0, 298.3});            // Helmert 1906
        ELLIPSOIDS.put(27, new double[] {6378145.0, 298.25});           // WGS 66
        ELLIPSOIDS.put(28, new double[] {6378137.0, 298.257223563});    // WGS 84
        ELLIPSOIDS.put(29, new double[] {6378137.0, 298.257223563});    // WGS 84 (datum 0 variant)
        ELLIPSOIDS.put(30, new double[] {6378249.2, 293.4660213});      // Clarke 1880 (IGN)
        ELLIPSOIDS.put(54, new double[] {6378137.0, 0.0});              // WGS 84 sphere (web Mercator)

        DATUMS.put(12, new double[] {2, -133, -48, 148});               // Australian Geodetic 1966
        DATUMS.put(28, new double[] {4, -87, -98, -121});               // European 1950
        DATUMS.put(33, new double[] {0, 0, 0, 0});                      // RGF 93 (GRS 80)
        DATUMS.put(62, new double[] {7, -8, 160, 176});                 // NAD 27 (continental US)
        DATUMS.put(74, new double[] {0, 0, 0, 0});                      // NAD 83
        DATUMS.put(79, new double[] {9, 375, -111, 431});               // OSGB 1936
        DATUMS.put(97, new double[] {10, -128, 481, 664});              // Tokyo
        DATUMS.put(103, new double[] {1, 0, 8, 10});                    // WGS 72
        DATUMS.put(104, new double[] {28, 0, 0, 0});                    // WGS 84
        DATUMS.put(115, new double[] {0, 0, 0, 0});                     // ETRS 89
        DATUMS.put(116, new double[] {0, 0, 0, 0});                     // GDA 94
        DATUMS.put(117, new double[] {0, 0, 0, 0});                     // NZGD 2000
        DATUMS.put(DATUM_WEB_MERCATOR, new double[] {54, 0, 0, 0});     // popular visualisation
    }

    public static CoordSysFactory getDefaultCoordSysFactory() {
        return DEFAULT;
    }

    /**
     * @throws IllegalArgumentException for a projection type this stand-in does not know
     */
    public CoordSys getCoordSys(LegacyCoordSysParams params) {
        final int type = params.getProjectionType();
        final LinearUnit unit = params.getLinearUnit() == null ? LinearUnit.METER : params.getLinearUnit();
        if (type == 0) {
            return new CoordSys(null, null, unit, params.getAffineTransform());
        }
        final String datum = datumParameters(params);
        if (type == 1) {
            return new CoordSys("+proj=longlat", datum, null, params.getAffineTransform());
        }
        final String projection = projectionParameters(type, params.getProjectionParams(), unit)
                + (unit == LinearUnit.METER ? " +units=m" : " +to_meter=" + unit.getMeters());
        return new CoordSys(projection, datum, unit, params.getAffineTransform());
    }

    /** The proj4 datum part: ellipsoid, shift to WGS 84 and prime meridian. */
    private static String datumParameters(LegacyCoordSysParams params) {
        final int datumIndex = params.getDatumIndex();
        final double[] known = DATUMS.get(datumIndex);
        final StringBuilder text = new StringBuilder();
        if (known != null) {
            text.append(ellipsoidParameters((int) known[0]));
            if (datumIndex == DATUM_WEB_MERCATOR) {
                // Long/lat on this datum are WGS 84 long/lat taken as they are on the sphere.
                text.append(" +nadgrids=@null");
            }
            else {
                text.append(" +towgs84=").append(known[1]).append(',').append(known[2]).append(',').append(known[3]);
            }
        }
        else {
            text.append(ellipsoidParameters(params.getEllipsoidIndex()));
            text.append(" +towgs84=").append(params.getDatumShiftX()).append(',')
                    .append(params.getDatumShiftY()).append(',').append(params.getDatumShiftZ());
            if (datumIndex != 999 && (params.getDatumRotateX() != 0 || params.getDatumRotateY() != 0
                    || params.getDatumRotateZ() != 0 || params.getDatumScaleAdjust() != 0)) {
                // The header holds rotations (arc seconds) and scale (ppm) with the opposite sign
                // of proj4's towgs84 convention.
                text.append(',').append(-params.getDatumRotateX()).append(',').append(-params.getDatumRotateY())
                        .append(',').append(-params.getDatumRotateZ()).append(',').append(-params.getDatumScaleAdjust());
            }
        }
        final PrimeMeridian primeMeridian = params.getPrimeMeridian();
        if (primeMeridian != null && primeMeridian.getLongitude() != 0) {
            text.append(" +pm=").append(primeMeridian.getLongitude());
        }
        return text.toString();
    }

    private static String ellipsoidParameters(int ellipsoidIndex) {
        double[] ellipsoid = ELLIPSOIDS.get(ellipsoidIndex);
        if (ellipsoid == null) {
            throw new IllegalArgumentException("Unknown ellipsoid index: " + ellipsoidIndex);
        }
        // proj4j mis-reads +rf next to +a, so the semi-minor axis is given instead.
        final double semiMinor = ellipsoid[1] == 0 ? ellipsoid[0] : ellipsoid[0] * (1 - 1 / ellipsoid[1]);
        return "+a=" + ellipsoid[0] + " +b=" + semiMinor;
    }

    /**
     * The proj4 projection part. False easting and northing are given in the coordinate unit and
     * are converted to metres for proj4.
     */
    private static String projectionParameters(int type, double[] projectionParams, LinearUnit unit) {
        final double[] v = new double[8];
        System.arraycopy(projectionParams, 0, v, 0, Math.min(projectionParams.length, v.length));
        final double metersPerUnit = unit.getMeters();
        switch (type) {
            case 2:     // cylindrical equal area: lon_0, lat_ts
                return "+proj=cea +lon_0=" + v[0] + " +lat_ts=" + v[1];
            case 3:     // Lambert conformal conic: lon_0, lat_0, lat_1, lat_2, x_0, y_0
                return "+proj=lcc +lon_0=" + v[0] + " +lat_0=" + v[1] + " +lat_1=" + v[2] + " +lat_2=" + v[3]
                        + falseOrigin(v[4], v[5], metersPerUnit);
            case 4:     // Lambert azimuthal equal area (polar): lon_0, lat_0
            case 29:    // Lambert azimuthal equal area: lon_0, lat_0
                return "+proj=laea +lon_0=" + v[0] + " +lat_0=" + v[1];
            case 5:     // azimuthal equidistant (polar): lon_0, lat_0
            case 28:    // azimuthal equidistant: lon_0, lat_0
                return "+proj=aeqd +lon_0=" + v[0] + " +lat_0=" + v[1];
            case 6:     // equidistant conic: lon_0, lat_0, lat_1, lat_2, x_0, y_0
                return "+proj=eqdc +lon_0=" + v[0] + " +lat_0=" + v[1] + " +lat_1=" + v[2] + " +lat_2=" + v[3]
                        + falseOrigin(v[4], v[5], metersPerUnit);
            case 8:     // transverse Mercator: lon_0, lat_0, k, x_0, y_0
                return "+proj=tmerc +lon_0=" + v[0] + " +lat_0=" + v[1] + " +k=" + v[2] + falseOrigin(v[3], v[4], metersPerUnit);
            case 9:     // Albers equal area conic: lon_0, lat_0, lat_1, lat_2, x_0, y_0
                return "+proj=aea +lon_0=" + v[0] + " +lat_0=" + v[1] + " +lat_1=" + v[2] + " +lat_2=" + v[3]
                        + falseOrigin(v[4], v[5], metersPerUnit);
            case 10:    // Mercator: lon_0
                return "+proj=merc +lon_0=" + v[0] + " +k=1";
            case 11:    // Miller cylindrical: lon_0
                return "+proj=mill +lon_0=" + v[0];
            case 12:    // Robinson: lon_0
                return "+proj=robin +lon_0=" + v[0];
            case 13:    // Mollweide: lon_0
                return "+proj=moll +lon_0=" + v[0];
            case 16:    // sinusoidal: lon_0
                return "+proj=sinu +lon_0=" + v[0];
            case 20:    // stereographic: lon_0, lat_0, k, x_0, y_0
                return "+proj=stere +lon_0=" + v[0] + " +lat_0=" + v[1] + " +k=" + v[2] + falseOrigin(v[3], v[4], metersPerUnit);
            case 26:    // regional Mercator: lon_0, lat_ts
                return "+proj=merc +lon_0=" + v[0] + " +lat_ts=" + v[1];
            case 27:    // polyconic: lon_0, lat_0, x_0, y_0
                return "+proj=poly +lon_0=" + v[0] + " +lat_0=" + v[1] + falseOrigin(v[2], v[3], metersPerUnit);
            case 30:    // Cassini-Soldner: lon_0, lat_0, x_0, y_0
                return "+proj=cass +lon_0=" + v[0] + " +lat_0=" + v[1] + falseOrigin(v[2], v[3], metersPerUnit);
            case 31:    // double stereographic: lon_0, lat_0, k, x_0, y_0
                return "+proj=sterea +lon_0=" + v[0] + " +lat_0=" + v[1] + " +k=" + v[2] + falseOrigin(v[3], v[4], metersPerUnit);
            default:
                throw new IllegalArgumentException("Unsupported projection type: " + type);
        }
    }

    private static String falseOrigin(double falseEasting, double falseNorthing, double metersPerUnit) {
        return " +x_0=" + falseEasting * metersPerUnit + " +y_0=" + falseNorthing * metersPerUnit;
    }
}
