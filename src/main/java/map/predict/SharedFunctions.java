package map.predict;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * State and computations shared by the screens: the moment in use, the observer, the element set
 * of the chosen satellite, the satellite's propagation (NORAD SGP4 and SDP4, Spacetrack Report
 * No. 3) and pass finding, and the positions of the Sun and the Moon. Fields are static, so every
 * instance works on the same state.
 */
public class SharedFunctions {

	/** The moment in use, in days since 1979-12-31 00:00 UTC. */
	static double daynum;

	// settings from tbl_meta
	static int timezone;
	static int ds;
	static int utc;
	static int init_prog;
	/** NTP time minus device time, in ms. */
	static long ntp_offset;

	// observer
	static String qth_stnname;
	static double qth_stnlat;
	static double qth_stnlon;
	static double qth_stnalt;
	static double obs_geodetic_lat;
	static double obs_geodetic_lon;
	static double obs_geodetic_alt;
	static double obs_geodetic_theta;

	// element set as read from tbl_sat
	static String sat_name;
	static String sat_designator;
	static int sat_year;
	static double sat_refepoch;
	static double sat_drag;
	static double sat_nddot6;
	static double sat_bstar;
	static double sat_incl;
	static double sat_raan;
	static double sat_argper;
	static double sat_meanan;
	static double sat_eccn;
	static double sat_meanmo;
	static long sat_orbitnum;
	static long sat_catnum;

	// the same element set as PreCalc takes it
	static String tle_sat_name;
	static String tle_idesg;
	static int tle_catnr;
	static double tle_epoch;
	static double tle_xndt2o;
	static double tle_xndd6o;
	static double tle_bstar;
	static double tle_xincl;
	static double tle_xnodeo;
	static double tle_eo;
	static double tle_omegao;
	static double tle_xmo;
	static double tle_xno;
	static int tle_revnum;

	// the satellite as Calc leaves it
	static double sat_ele;
	static double sat_alt;
	static int iaz;
	static int iel;
	static double irk;
	static char findsun = ' ';

	// pass history for the Back buttons, and the pass shown, for PassMap
	static int pass_array_max = 50;
	static String[] pass_array = new String[pass_array_max + 1];
	static int pass_array_counter = 0;
	static double rise_az;
	static double set_az;
	static double max_el;

	static int SingleTrack_loop = 0;
	static boolean calc_squint = false;

	// Sun and Moon
	static double sun_azi;
	static double sun_ele;
	static double sun_range;
	static double moon_az;
	static double moon_el;
	static double moon_dx;

	/* constants */
	private static final double deg2rad = 0.0174532925199433;
	private static final double pi = Math.PI;
	private static final double twopi = 2.0 * Math.PI;
	private static final double xkmper = 6378.135;		// equatorial radius of the Earth (WGS-72), km
	private static final double f = 1.0 / 298.26;		// flattening of the Earth (WGS-72)
	private static final double ae = 1.0;
	private static final double xke = 0.0743669161;		// sqrt(GM) in earth radii^1.5 per minute
	private static final double ck2 = 5.413080e-4;		// J2 / 2
	private static final double ck4 = 0.62098875e-6;	// -3 J4 / 8
	private static final double xj3 = -2.53881e-6;
	private static final double qoms2t = 1.88027916e-9;
	private static final double s = 1.01222928;
	private static final double tothrd = 2.0 / 3.0;
	private static final double xmnpda = 1440.0;
	private static final double secday = 86400.0;
	private static final double omega_E = 1.00273790934;	// Earth rotations per sidereal day
	private static final double AU = 1.49597870691e8;	// km
	private static final double sr = 696000.0;			// radius of the Sun, km
	private static final double JD_DAYNUM0 = 2444238.5;	// Julian date of daynum 0

	/* element set prepared by PreCalc, in radians and per minute */
	private static boolean prepared = false;
	private static boolean deep;
	private static double epoch_daynum, xincl, xnodeo, omegao, xmo, eo, xno, bstar;
	private static double xnodp, aodp, cosio, sinio, x3thm1, x1mth2, x7thm1, eta;
	private static double c1, c4, c5, d2, d3, d4, t2cof, t3cof, t4cof, t5cof;
	private static double xmdot, omgdot, xnodot, xnodcf, omgcof, xmcof, xlcof, aycof, delmo, sinmo;
	private static boolean isimp;

	/* deep space: lunar and solar secular and periodic terms, resonance */
	private static double thgr, xqncl, sse, ssi, ssl, ssg, ssh;
	// periodic coefficients of the Sun [0] and the Moon [1]: e2, e3, i2, i3, l2, l3, l4, gh2, gh3,
	// gh4, h2, h3
	private static double[][] periodics = new double[2][12];
	private static double zmos, zmol;
	private static boolean resonant, synchronous;
	private static double del1, del2, del3, fasx2, fasx4, fasx6;
	private static double d2201, d2211, d3210, d3222, d4410, d4422, d5220, d5232, d5421, d5433;
	private static double xlamo, xfact, omegaq, xli, xni, atime;

	private static final double zns = 1.19459e-5, c1ss = 2.9864797e-6, zes = 0.01675;
	private static final double znl = 1.5835218e-4, c1l = 4.7968065e-7, zel = 0.05490;
	private static final double zcosis = 0.91744867, zsinis = 0.39785416, zsings = -0.98088458, zcosgs = 0.1945905;
	private static final double q22 = 1.7891679e-6, q31 = 2.1460748e-6, q33 = 2.2123015e-7;
	private static final double g22 = 5.7686396, g32 = 0.95240898, g44 = 1.8014998, g52 = 1.0508330, g54 = 4.4108898;
	private static final double root22 = 1.7891679e-6, root32 = 3.7393792e-7, root44 = 7.3636953e-9;
	private static final double root52 = 1.1428639e-7, root54 = 2.1765803e-9, thdt = 4.3752691e-3;
	private static final double stepp = 720.0, stepn = -720.0, step2 = 259200.0;

	/*************************** time ***************************/

	/** Now, from the device clock corrected by ntp_offset, as a daynum. */
	public double CurrentDaynum() {
		// System time counts ms from 1970-01-01 UTC, and 1979-12-31 is 3651 days later, so
		// 1980-01-01 00:00 UTC gives daynum 1.0.
		return ((System.currentTimeMillis() + ntp_offset) / 86400000.0) - 3651.0;
	}

	/**
	 * Formats a daynum as "EEE ddMMMyy HH:mm:ss", e.g. "Sat 20Sep08 22:49:51", in local time (UTC
	 * plus timezone and daylight saving hours) unless utc is 1.
	 */
	public String Daynum2String(double daynum) {
		// A utc of 1 shows UTC; any other value adds timezone plus ds, both in hours.
		double hours = (utc == 1) ? 0 : (timezone + ds);
		// This reverses CurrentDaynum and shifts by the offset, so timezone 2 with ds 0 turns
		// daynum 1.0 into "Tue 01Jan80 02:00:00". The formatter is then pinned to UTC so the
		// device zone is not added a second time.
		long millis = Math.round((daynum + 3651.0 + hours / 24.0) * 86400000.0);
		SimpleDateFormat sdf = new SimpleDateFormat("EEE ddMMMyy HH:mm:ss", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(millis));
	}

	/** Greenwich mean sidereal time, in radians, at a Julian date. */
	private double ThetaG_JD(double jd) {
		// Julian dates start at noon, so adding 0.5 gives the fraction of the day since 0h UT.
		double ut = (jd + 0.5) - Math.floor(jd + 0.5);
		// Julian centuries from J2000 to 0h UT of the day; the time of day is added separately in
		// the next step.
		double tu = ((jd - ut) - 2451545.0) / 36525.0;
		double gmst = 24110.54841 + tu * (8640184.812866 + tu * (0.093104 - tu * 6.2e-6));
		gmst = modulus(gmst + secday * omega_E * ut, secday);
		return twopi * gmst / secday;
	}

	private static double modulus(double arg1, double arg2) {
		// The result takes the sign of arg2, unlike Java's %, so modulus(-1, 360) is 359.
		return arg1 - arg2 * Math.floor(arg1 / arg2);
	}

	/*************************** observer ***************************/

	/** The observer's position in the Earth-centred inertial frame, km, at a Julian date. */
	private double[] ObserverPosition(double jd) {
		double lat = obs_geodetic_lat;
		// LookAngles reads obs_geodetic_theta after this call, so the angle has to be stored here
		// before the position is returned.
		obs_geodetic_theta = modulus(ThetaG_JD(jd) + obs_geodetic_lon, twopi);
		// Radius factor of the ellipsoid at the geodetic latitude; with f = 0 both c and sq become
		// 1 and the point lies on a sphere.
		double c = 1.0 / Math.sqrt(1.0 + f * (f - 2.0) * Math.sin(lat) * Math.sin(lat));
		double sq = (1.0 - f) * (1.0 - f) * c;
		double achcp = (xkmper * c + obs_geodetic_alt) * Math.cos(lat);
		return new double[] { achcp * Math.cos(obs_geodetic_theta), achcp * Math.sin(obs_geodetic_theta),
				(xkmper * sq + obs_geodetic_alt) * Math.sin(lat) };
	}

	/** Azimuth, elevation (degrees) and range (km) of an inertial position seen by the observer. */
	private double[] LookAngles(double[] pos, double jd) {
		// This call must come first, because it refreshes obs_geodetic_theta for the rotation
		// below.
		double[] obs = ObserverPosition(jd);
		double rx = pos[0] - obs[0], ry = pos[1] - obs[1], rz = pos[2] - obs[2];
		double range = Math.sqrt(rx * rx + ry * ry + rz * rz);
		double sinlat = Math.sin(obs_geodetic_lat), coslat = Math.cos(obs_geodetic_lat);
		double sintheta = Math.sin(obs_geodetic_theta), costheta = Math.cos(obs_geodetic_theta);
		double top_s = sinlat * costheta * rx + sinlat * sintheta * ry - coslat * rz;
		double top_e = -sintheta * rx + costheta * ry;
		double top_z = coslat * costheta * rx + coslat * sintheta * ry + sinlat * rz;
		// -top_s points north, so azimuth is measured from north through east. Negative results
		// are moved to the range 0 to 2π.
		double az = Math.atan2(top_e, -top_s);
		if (az < 0) {
			az += twopi;
		}
		return new double[] { az / deg2rad, Math.asin(top_z / range) / deg2rad, range };
	}

	/*************************** Sun and Moon ***************************/

	/** The Sun's inertial position (km), from the Astronomical Almanac's low-precision formulas. */
	private double[] SunPosition(double jd) {
		double n = jd - 2451545.0;
		double g = modulus(357.528 + 0.9856003 * n, 360.0) * deg2rad;
		double lambda = (280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)) * deg2rad;
		double eps = (23.439 - 0.0000004 * n) * deg2rad;
		// sun_range is in AU and is kept as a side effect, so FindSun and Calc both update it.
		sun_range = 1.00014 - 0.01671 * Math.cos(g) - 0.00014 * Math.cos(2 * g);
		double r = sun_range * AU;
		return new double[] { r * Math.cos(lambda), r * Math.cos(eps) * Math.sin(lambda),
				r * Math.sin(eps) * Math.sin(lambda) };
	}

	/** Sets sun_azi, sun_ele (degrees) and sun_range (AU) for the observer at a daynum. */
	public void FindSun(double daynum) {
		double jd = daynum + JD_DAYNUM0;
		double[] look = LookAngles(SunPosition(jd), jd);
		sun_azi = look[0];
		sun_ele = look[1];
	}

	// Main periodic terms of the Moon's longitude and distance (Meeus, Astronomical Algorithms,
	// chapter 47): multiples of D, M, M', F, then 1e-6 degrees and 1e-3 km.
	private static final int[][] moon_lr = {
		{0, 0, 1, 0, 6288774, -20905355}, {2, 0, -1, 0, 1274027, -3699111},
		{2, 0, 0, 0, 658314, -2955968}, {0, 0, 2, 0, 213618, -569925},
		{0, 1, 0, 0, -185116, 48888}, {0, 0, 0, 2, -114332, -3149},
		{2, 0, -2, 0, 58793, 246158}, {2, -1, -1, 0, 57066, -152138},
		{2, 0, 1, 0, 53322, -170733}, {2, -1, 0, 0, 45758, -204586},
		{0, 1, -1, 0, -40923, -129620}, {1, 0, 0, 0, -34720, 108743},
		{0, 1, 1, 0, -30383, 104755}, {2, 0, 0, -2, 15327, 10321},
		{0, 0, 1, 2, -12528, 0}, {0, 0, 1, -2, 10980, 79661},
		{4, 0, -1, 0, 10675, -34782}, {0, 0, 3, 0, 10034, -23210},
		{4, 0, -2, 0, 8548, -21636}, {2, 1, -1, 0, -7888, 24208},
		{2, 1, 0, 0, -6766, 30824}, {1, 0, -1, 0, -5163, -8379},
		{1, 1, 0, 0, 4987, -16675}, {2, -1, 1, 0, 4036, -12831},
		{2, 0, 2, 0, 3994, -10445}, {4, 0, 0, 0, 3861, -11650},
		{2, 0, -3, 0, 3665, 14403}, {0, 1, -2, 0, -2689, -7003} };

	// Main periodic terms of the Moon's latitude: multiples of D, M, M', F, then 1e-6 degrees.
	private static final int[][] moon_b = {
		{0, 0, 0, 1, 5128122}, {0, 0, 1, 1, 280602}, {0, 0, 1, -1, 277693},
		{2, 0, 0, -1, 173237}, {2, 0, -1, 1, 55413}, {2, 0, -1, -1, 46271},
		{2, 0, 0, 1, 32573}, {0, 0, 2, 1, 17198}, {2, 0, 1, -1, 9266},
		{0, 0, 2, -1, 8822}, {2, -1, 0, -1, 8216}, {2, 0, -2, -1, 4324},
		{2, 0, 1, 1, 4200}, {2, 1, 0, -1, -3359} };

	/**
	 * Sets moon_az and moon_el (degrees, topocentric: parallax included) and moon_dx (the Moon's
	 * distance from the observer, km) for the observer at a daynum.
	 */
	public void FindMoon(double daynum) {
		double jd = daynum + JD_DAYNUM0;
		double t = (jd - 2451545.0) / 36525.0;
		double lp = 218.3164477 + 481267.88123421 * t;
		double d = (297.8501921 + 445267.1114034 * t) * deg2rad;
		double m = (357.5291092 + 35999.0502909 * t) * deg2rad;
		double mp = (134.9633964 + 477198.8675055 * t) * deg2rad;
		double ff = (93.2720950 + 483202.0175233 * t) * deg2rad;
		double e = 1.0 - 0.002516 * t;
		double suml = 0, sumr = 0, sumb = 0;
		for (int[] k : moon_lr) {
			double arg = k[0] * d + k[1] * m + k[2] * mp + k[3] * ff;
			// Terms that contain the Sun's anomaly M are scaled by E once for each multiple of M,
			// so a term with M or -M takes E and a term with 2M takes E squared.
			double ek = Math.pow(e, Math.abs(k[1]));
			suml += k[4] * ek * Math.sin(arg);
			sumr += k[5] * ek * Math.cos(arg);
		}
		for (int[] k : moon_b) {
			sumb += k[4] * Math.pow(e, Math.abs(k[1])) * Math.sin(k[0] * d + k[1] * m + k[2] * mp + k[3] * ff);
		}
		double a1 = (119.75 + 131.849 * t) * deg2rad;
		double a2 = (53.09 + 479264.290 * t) * deg2rad;
		double a3 = (313.45 + 481266.484 * t) * deg2rad;
		// These are the additive corrections from Venus, Jupiter and the flattening, in the same
		// units of 1e-6 degrees.
		suml += 3958 * Math.sin(a1) + 1962 * Math.sin(lp * deg2rad - ff) + 318 * Math.sin(a2);
		sumb += -2235 * Math.sin(lp * deg2rad) + 382 * Math.sin(a3) + 175 * Math.sin(a1 - ff)
				+ 175 * Math.sin(a1 + ff) + 127 * Math.sin(lp * deg2rad - mp) - 115 * Math.sin(lp * deg2rad + mp);
		double lambda = (lp + suml / 1e6) * deg2rad;
		double beta = (sumb / 1e6) * deg2rad;
		// sumr is in 1e-3 km and is added to the mean distance in km.
		double dist = 385000.56 + sumr / 1000.0;
		double eps = (23.439291 - 0.0130042 * t) * deg2rad;
		// ecliptic to equatorial
		double x = dist * Math.cos(beta) * Math.cos(lambda);
		double y = dist * Math.cos(beta) * Math.sin(lambda);
		double z = dist * Math.sin(beta);
		// Rotation about x by the obliquity eps.
		double[] pos = { x, y * Math.cos(eps) - z * Math.sin(eps), y * Math.sin(eps) + z * Math.cos(eps) };
		double[] look = LookAngles(pos, jd);
		moon_az = look[0];
		moon_el = look[1];
		moon_dx = look[2];
	}

	/*************************** satellite ***************************/

	/** Prepares the propagation of the tle_ element set: SGP4, or SDP4 from 225 minutes on. */
	public void PreCalc() {
		// epoch: two-digit year and day of the year
		int year = (int) (tle_epoch / 1000.0);
		double day = tle_epoch - year * 1000.0;
		// The epoch gives a two-digit year: 57 to 99 become 1957 to 1999, and 00 to 56 become 2000
		// to 2056.
		year += (year < 57) ? 2000 : 1900;
		// Day 1.0 is January 1st at 0h, hence the -1.0. For example, epoch 08264.5 is 2008, day
		// 264 at noon.
		epoch_daynum = JulianDateOfYear(year) - 1.0 + day - JD_DAYNUM0;

		xincl = tle_xincl * deg2rad;
		xnodeo = tle_xnodeo * deg2rad;
		omegao = tle_omegao * deg2rad;
		xmo = tle_xmo * deg2rad;
		eo = tle_eo;
		// Revolutions per day become radians per minute, so 15 rev/day is about 0.0654.
		xno = tle_xno * twopi / xmnpda;
		bstar = tle_bstar / ae;

		// recover the original mean motion and semimajor axis
		double a1 = Math.pow(xke / xno, tothrd);
		cosio = Math.cos(xincl);
		sinio = Math.sin(xincl);
		double theta2 = cosio * cosio;
		x3thm1 = 3.0 * theta2 - 1.0;
		x1mth2 = 1.0 - theta2;
		x7thm1 = 7.0 * theta2 - 1.0;
		double eosq = eo * eo;
		double betao2 = 1.0 - eosq;
		double betao = Math.sqrt(betao2);
		double del = 1.5 * ck2 * x3thm1 / (a1 * a1 * betao * betao2);
		double ao = a1 * (1.0 - del * (0.5 * tothrd + del * (1.0 + 134.0 / 81.0 * del)));
		double delo = 1.5 * ck2 * x3thm1 / (ao * ao * betao * betao2);
		xnodp = xno / (1.0 + delo);
		aodp = ao / (1.0 - delo);
		// Orbits with a period of 225 minutes or more use SDP4. xnodp is in rad/min, so 2π/xnodp
		// is the period in minutes.
		deep = (twopi / xnodp >= 225.0);

		// perigee below 156 km: the atmosphere's parameters change
		isimp = (aodp * (1.0 - eo) / ae) < (220.0 / xkmper + ae);
		double s4 = s;
		double qoms24 = qoms2t;
		double perige = (aodp * (1.0 - eo) - ae) * xkmper;
		if (perige < 156.0) {
			// Perigee at or below 98 km is held at s4 = 20 km; between 98 and 156 km, s4 is
			// perigee minus 78 km.
			s4 = (perige <= 98.0) ? 20.0 : perige - 78.0;
			qoms24 = Math.pow((120.0 - s4) * ae / xkmper, 4);
			s4 = s4 / xkmper + ae;
		}
		double pinvsq = 1.0 / (aodp * aodp * betao2 * betao2);
		double tsi = 1.0 / (aodp - s4);
		eta = aodp * eo * tsi;
		double etasq = eta * eta;
		double eeta = eo * eta;
		double psisq = Math.abs(1.0 - etasq);
		double coef = qoms24 * Math.pow(tsi, 4);
		double coef1 = coef / Math.pow(psisq, 3.5);
		double c2 = coef1 * xnodp * (aodp * (1.0 + 1.5 * etasq + eeta * (4.0 + etasq))
				+ 0.75 * ck2 * tsi / psisq * x3thm1 * (8.0 + 3.0 * etasq * (8.0 + etasq)));
		c1 = bstar * c2;
		double a3ovk2 = -xj3 / ck2 * ae * ae * ae;
		c4 = 2.0 * xnodp * coef1 * aodp * betao2 * (eta * (2.0 + 0.5 * etasq) + eo * (0.5 + 2.0 * etasq)
				- 2.0 * ck2 * tsi / (aodp * psisq) * (-3.0 * x3thm1 * (1.0 - 2.0 * eeta + etasq * (1.5 - 0.5 * eeta))
				+ 0.75 * x1mth2 * (2.0 * etasq - eeta * (1.0 + etasq)) * Math.cos(2.0 * omegao)));
		c5 = 2.0 * coef1 * aodp * betao2 * (1.0 + 2.75 * (etasq + eeta) + eeta * etasq);
		double theta4 = theta2 * theta2;
		double temp1 = 3.0 * ck2 * pinvsq * xnodp;
		double temp2 = temp1 * ck2 * pinvsq;
		double temp3 = 1.25 * ck4 * pinvsq * pinvsq * xnodp;
		xmdot = xnodp + 0.5 * temp1 * betao * x3thm1 + 0.0625 * temp2 * betao * (13.0 - 78.0 * theta2 + 137.0 * theta4);
		double x1m5th = 1.0 - 5.0 * theta2;
		omgdot = -0.5 * temp1 * x1m5th + 0.0625 * temp2 * (7.0 - 114.0 * theta2 + 395.0 * theta4)
				+ temp3 * (3.0 - 36.0 * theta2 + 49.0 * theta4);
		double xhdot1 = -temp1 * cosio;
		xnodot = xhdot1 + (0.5 * temp2 * (4.0 - 19.0 * theta2) + 2.0 * temp3 * (3.0 - 7.0 * theta2)) * cosio;
		xnodcf = 3.5 * betao2 * xhdot1 * c1;
		t2cof = 1.5 * c1;
		xlcof = 0.125 * a3ovk2 * sinio * (3.0 + 5.0 * cosio) / (1.0 + cosio);
		aycof = 0.25 * a3ovk2 * sinio;

		// Only one branch's coefficients are refreshed. Propagate reads the deep-space fields when
		// deep is true and the near-Earth fields otherwise.
		if (deep) {
			DeepInit(eosq, betao, betao2, theta2);
		} else {
			double c3 = coef * tsi * a3ovk2 * xnodp * ae * sinio / eo;
			omgcof = bstar * c3 * Math.cos(omegao);
			xmcof = -tothrd * coef * bstar * ae / eeta;
			delmo = Math.pow(1.0 + eta * Math.cos(xmo), 3);
			sinmo = Math.sin(xmo);
			if (!isimp) {
				double c1sq = c1 * c1;
				d2 = 4.0 * aodp * tsi * c1sq;
				double temp = d2 * tsi * c1 / 3.0;
				d3 = (17.0 * aodp + s4) * temp;
				d4 = 0.5 * temp * aodp * tsi * (221.0 * aodp + 31.0 * s4) * c1;
				t3cof = d2 + 2.0 * c1sq;
				t4cof = 0.25 * (3.0 * d3 + c1 * (12.0 * d2 + 10.0 * c1sq));
				t5cof = 0.2 * (3.0 * d4 + 12.0 * c1 * d3 + 6.0 * d2 * d2 + 15.0 * c1sq * (2.0 * d2 + c1sq));
			}
		}
		// Calc propagates the satellite only after this flag is set. AosHappens and Decayed also
		// read aodp, eo and epoch_daynum from here, so PreCalc has to run before them.
		prepared = true;
	}

	/** Julian date of January 1st, 0h UTC, of a year of the Gregorian calendar. */
	private static double JulianDateOfYear(int year) {
		int y = year - 1;
		// Gregorian day count up to the end of the year before. For year 2000: y = 1999, and
		// 1721425.5 + 729635 + 499 - 19 + 4 = 2451544.5.
		return 1721425.5 + 365.0 * y + Math.floor(y / 4.0) - Math.floor(y / 100.0) + Math.floor(y / 400.0);
	}

	/** Lunar and solar terms and the resonance of the deep-space model, at the epoch. */
	private void DeepInit(double eqsq, double rteqsq, double bsq, double cosq2) {
		double jd = epoch_daynum + JD_DAYNUM0;
		thgr = ThetaG_JD(jd);
		double eq = eo;
		double xnq = xnodp;
		double aqnv = 1.0 / aodp;
		xqncl = xincl;
		double xmao = xmo;
		double xpidot = omgdot + xnodot;
		double sinq = Math.sin(xnodeo), cosq = Math.cos(xnodeo);
		double sinomo = Math.sin(omegao), cosomo = Math.cos(omegao);
		omegaq = omegao;

		// the Moon's orbit, in days since 1900 January 0.5
		double day = jd - 2415020.0;
		double xnodce = 4.5236020 - 9.2422029e-4 * day;
		double stem = Math.sin(xnodce), ctem = Math.cos(xnodce);
		double zcosil = 0.91375164 - 0.03568096 * ctem;
		double zsinil = Math.sqrt(1.0 - zcosil * zcosil);
		double zsinhl = 0.089683511 * stem / zsinil;
		double zcoshl = Math.sqrt(1.0 - zsinhl * zsinhl);
		double c = 4.7199672 + 0.22997150 * day;
		double gam = 5.8351514 + 0.0019443680 * day;
		zmol = modulus(c - gam, twopi);
		double zx = 0.39785416 * stem / zsinil;
		double zy = zcoshl * ctem + 0.91744867 * zsinhl * stem;
		zx = Math.atan2(zx, zy) + gam - xnodce;
		double zcosgl = Math.cos(zx), zsingl = Math.sin(zx);
		zmos = modulus(6.2565837 + 0.017201977 * day, twopi);

		// first the Sun's terms, then the Moon's
		double zcosg = zcosgs, zsing = zsings, zcosi = zcosis, zsini = zsinis;
		double zcosh = cosq, zsinh = sinq, cc = c1ss, zn = zns, ze = zes;
		double xnoi = 1.0 / xnq;
		for (int body = 0; body < 2; body++) {
			double a1 = zcosg * zcosh + zsing * zcosi * zsinh;
			double a3 = -zsing * zcosh + zcosg * zcosi * zsinh;
			double a7 = -zcosg * zsinh + zsing * zcosi * zcosh;
			double a8 = zsing * zsini;
			double a9 = zsing * zsinh + zcosg * zcosi * zcosh;
			double a10 = zcosg * zsini;
			double a2 = cosio * a7 + sinio * a8;
			double a4 = cosio * a9 + sinio * a10;
			double a5 = -sinio * a7 + cosio * a8;
			double a6 = -sinio * a9 + cosio * a10;
			double x1 = a1 * cosomo + a2 * sinomo;
			double x2 = a3 * cosomo + a4 * sinomo;
			double x3 = -a1 * sinomo + a2 * cosomo;
			double x4 = -a3 * sinomo + a4 * cosomo;
			double x5 = a5 * sinomo;
			double x6 = a6 * sinomo;
			double x7 = a5 * cosomo;
			double x8 = a6 * cosomo;
			double z31 = 12.0 * x1 * x1 - 3.0 * x3 * x3;
			double z32 = 24.0 * x1 * x2 - 6.0 * x3 * x4;
			double z33 = 12.0 * x2 * x2 - 3.0 * x4 * x4;
			double z1 = 3.0 * (a1 * a1 + a2 * a2) + z31 * eqsq;
			double z2 = 6.0 * (a1 * a3 + a2 * a4) + z32 * eqsq;
			double z3 = 3.0 * (a3 * a3 + a4 * a4) + z33 * eqsq;
			double z11 = -6.0 * a1 * a5 + eqsq * (-24.0 * x1 * x7 - 6.0 * x3 * x5);
			double z12 = -6.0 * (a1 * a6 + a3 * a5) + eqsq * (-24.0 * (x2 * x7 + x1 * x8) - 6.0 * (x3 * x6 + x4 * x5));
			double z13 = -6.0 * a3 * a6 + eqsq * (-24.0 * x2 * x8 - 6.0 * x4 * x6);
			double z21 = 6.0 * a2 * a5 + eqsq * (24.0 * x1 * x5 - 6.0 * x3 * x7);
			double z22 = 6.0 * (a4 * a5 + a2 * a6) + eqsq * (24.0 * (x2 * x5 + x1 * x6) - 6.0 * (x4 * x7 + x3 * x8));
			double z23 = 6.0 * a4 * a6 + eqsq * (24.0 * x2 * x6 - 6.0 * x4 * x8);
			z1 = z1 + z1 + bsq * z31;
			z2 = z2 + z2 + bsq * z32;
			z3 = z3 + z3 + bsq * z33;
			double s3 = cc * xnoi;
			double s2 = -0.5 * s3 / rteqsq;
			double s4 = s3 * rteqsq;
			double s1 = -15.0 * eq * s4;
			double s5 = x1 * x3 + x2 * x4;
			double s6 = x2 * x3 + x1 * x4;
			double s7 = x2 * x4 - x1 * x3;
			double se = s1 * zn * s5;
			double si = s2 * zn * (z11 + z13);
			double sl = -zn * s3 * (z1 + z3 - 14.0 - 6.0 * eqsq);
			double sgh = s4 * zn * (z31 + z33 - 6.0);
			double sh = -zn * s2 * (z21 + z23);
			// Below 3 degrees of inclination (0.0524 rad) the node term of each body is dropped.
			if (xqncl < 5.2359877e-2) {
				sh = 0.0;
			}
			// Stored in the order listed for periodics; Propagate reads them by these indices.
			periodics[body] = new double[] { 2.0 * s1 * s6, 2.0 * s1 * s7, 2.0 * s2 * z12, 2.0 * s2 * (z13 - z11),
					-2.0 * s3 * z2, -2.0 * s3 * (z3 - z1), -2.0 * s3 * (-21.0 - 9.0 * eqsq) * ze,
					2.0 * s4 * z32, 2.0 * s4 * (z33 - z31), -18.0 * s4 * ze, -2.0 * s2 * z22, -2.0 * s2 * (z23 - z21) };
			if (body == 0) {
				sse = se;
				ssi = si;
				ssl = sl;
				// From here on the Sun's terms seed the sums and the Moon's are added to them.
				ssh = sh / sinio;
				ssg = sgh - cosio * ssh;
				// the Moon's turn
				zcosg = zcosgl;
				zsing = zsingl;
				zcosi = zcosil;
				zsini = zsinil;
				// The Moon's node is taken relative to the satellite's node.
				zcosh = zcoshl * cosq + zsinhl * sinq;
				zsinh = sinq * zcoshl - cosq * zsinhl;
				zn = znl;
				cc = c1l;
				ze = zel;
			} else {
				sse += se;
				ssi += si;
				ssl += sl;
				ssg += sgh - cosio / sinio * sh;
				ssh += sh / sinio;
			}
		}

		// geopotential resonance of one-day and half-day orbits
		resonant = false;
		synchronous = false;
		double bfact;
		// 0.0034906585 to 0.0052359877 rad/min is 0.8 to 1.2 rev/day, the one-day resonance.
		if (xnq < 0.0052359877 && xnq > 0.0034906585) {
			resonant = true;
			synchronous = true;
			double g200 = 1.0 + eqsq * (-2.5 + 0.8125 * eqsq);
			double g310 = 1.0 + 2.0 * eqsq;
			double g300 = 1.0 + eqsq * (-6.0 + 6.60937 * eqsq);
			double f220 = 0.75 * (1.0 + cosio) * (1.0 + cosio);
			double f311 = 0.9375 * sinio * sinio * (1.0 + 3.0 * cosio) - 0.75 * (1.0 + cosio);
			double f330 = 1.875 * Math.pow(1.0 + cosio, 3);
			del1 = 3.0 * xnq * xnq * aqnv * aqnv;
			del2 = 2.0 * del1 * f220 * g200 * q22;
			del3 = 3.0 * del1 * f330 * g300 * q33 * aqnv;
			del1 = del1 * f311 * g310 * q31 * aqnv;
			fasx2 = 0.13130908;
			fasx4 = 2.8843198;
			fasx6 = 0.37448087;
			xlamo = xmao + xnodeo + omegao - thgr;
			bfact = xmdot + xpidot - thdt + ssl + ssg + ssh;
		} else if (xnq >= 8.26e-3 && xnq <= 9.24e-3 && eq >= 0.5) {
			resonant = true;
			double eoc = eq * eqsq;
			double g201 = -0.306 - (eq - 0.64) * 0.440;
			double g211, g310, g322, g410, g422, g520, g533, g521, g532;
			if (eq <= 0.65) {
				g211 = 3.616 - 13.247 * eq + 16.290 * eqsq;
				g310 = -19.302 + 117.390 * eq - 228.419 * eqsq + 156.591 * eoc;
				g322 = -18.9068 + 109.7927 * eq - 214.6334 * eqsq + 146.5816 * eoc;
				g410 = -41.122 + 242.694 * eq - 471.094 * eqsq + 313.953 * eoc;
				g422 = -146.407 + 841.880 * eq - 1629.014 * eqsq + 1083.435 * eoc;
				g520 = -532.114 + 3017.977 * eq - 5740.0 * eqsq + 3708.276 * eoc;
			} else {
				g211 = -72.099 + 331.819 * eq - 508.738 * eqsq + 266.724 * eoc;
				g310 = -346.844 + 1582.851 * eq - 2415.925 * eqsq + 1246.113 * eoc;
				g322 = -342.585 + 1554.908 * eq - 2366.899 * eqsq + 1215.972 * eoc;
				g410 = -1052.797 + 4758.686 * eq - 7193.992 * eqsq + 3651.957 * eoc;
				g422 = -3581.69 + 16178.11 * eq - 24462.77 * eqsq + 12422.52 * eoc;
				if (eq > 0.715) {
					g520 = -5149.66 + 29936.92 * eq - 54087.36 * eqsq + 31324.56 * eoc;
				} else {
					g520 = 1464.74 - 4664.75 * eq + 3763.64 * eqsq;
				}
			}
			if (eq < 0.7) {
				g533 = -919.2277 + 4988.61 * eq - 9064.77 * eqsq + 5542.21 * eoc;
				g521 = -822.71072 + 4568.6173 * eq - 8491.4146 * eqsq + 5337.524 * eoc;
				g532 = -853.666 + 4690.25 * eq - 8624.77 * eqsq + 5341.4 * eoc;
			} else {
				g533 = -37995.78 + 161616.52 * eq - 229838.2 * eqsq + 109377.94 * eoc;
				g521 = -51752.104 + 218913.95 * eq - 309468.16 * eqsq + 146349.42 * eoc;
				g532 = -40023.88 + 170470.89 * eq - 242699.48 * eqsq + 115605.82 * eoc;
			}
			double sini2 = sinio * sinio;
			double f220 = 0.75 * (1.0 + 2.0 * cosio + cosq2);
			double f221 = 1.5 * sini2;
			double f321 = 1.875 * sinio * (1.0 - 2.0 * cosio - 3.0 * cosq2);
			double f322 = -1.875 * sinio * (1.0 + 2.0 * cosio - 3.0 * cosq2);
			double f441 = 35.0 * sini2 * f220;
			double f442 = 39.3750 * sini2 * sini2;
			double f522 = 9.84375 * sinio * (sini2 * (1.0 - 2.0 * cosio - 5.0 * cosq2)
					+ 0.33333333 * (-2.0 + 4.0 * cosio + 6.0 * cosq2));
			double f523 = sinio * (4.92187512 * sini2 * (-2.0 - 4.0 * cosio + 10.0 * cosq2)
					+ 6.56250012 * (1.0 + 2.0 * cosio - 3.0 * cosq2));
			double f542 = 29.53125 * sinio * (2.0 - 8.0 * cosio + cosq2 * (-12.0 + 8.0 * cosio + 10.0 * cosq2));
			double f543 = 29.53125 * sinio * (-2.0 - 8.0 * cosio + cosq2 * (12.0 + 8.0 * cosio - 10.0 * cosq2));
			double temp1 = 3.0 * xnq * xnq * aqnv * aqnv;
			double temp = temp1 * root22;
			d2201 = temp * f220 * g201;
			d2211 = temp * f221 * g211;
			temp1 = temp1 * aqnv;
			temp = temp1 * root32;
			d3210 = temp * f321 * g310;
			d3222 = temp * f322 * g322;
			temp1 = temp1 * aqnv;
			temp = 2.0 * temp1 * root44;
			d4410 = temp * f441 * g410;
			d4422 = temp * f442 * g422;
			temp1 = temp1 * aqnv;
			temp = temp1 * root52;
			d5220 = temp * f522 * g520;
			d5232 = temp * f523 * g532;
			temp = 2.0 * temp1 * root54;
			d5421 = temp * f542 * g521;
			d5433 = temp * f543 * g533;
			xlamo = xmao + xnodeo + xnodeo - thgr - thgr;
			bfact = xmdot + xnodot + xnodot - thdt - thdt + ssl + ssh + ssh;
		} else {
			// Neither resonance applies: resonant stays false and the integrator state is left
			// untouched.
			return;
		}
		// The integrator always starts at the epoch with atime 0.
		xfact = bfact - xnq;
		xli = xlamo;
		xni = xnq;
		atime = 0.0;
	}

	/** Rates of the resonance integrator at xli, xni and atime: {xldot, xndot, xnddt}. */
	private double[] ResonanceRates() {
		double xndot, xnddt;
		if (synchronous) {
			xndot = del1 * Math.sin(xli - fasx2) + del2 * Math.sin(2.0 * (xli - fasx4)) + del3 * Math.sin(3.0 * (xli - fasx6));
			xnddt = del1 * Math.cos(xli - fasx2) + 2.0 * del2 * Math.cos(2.0 * (xli - fasx4))
					+ 3.0 * del3 * Math.cos(3.0 * (xli - fasx6));
		} else {
			double xomi = omegaq + omgdot * atime;
			double x2omi = xomi + xomi;
			double x2li = xli + xli;
			xndot = d2201 * Math.sin(x2omi + xli - g22) + d2211 * Math.sin(xli - g22)
					+ d3210 * Math.sin(xomi + xli - g32) + d3222 * Math.sin(-xomi + xli - g32)
					+ d4410 * Math.sin(x2omi + x2li - g44) + d4422 * Math.sin(x2li - g44)
					+ d5220 * Math.sin(xomi + xli - g52) + d5232 * Math.sin(-xomi + xli - g52)
					+ d5421 * Math.sin(xomi + x2li - g54) + d5433 * Math.sin(-xomi + x2li - g54);
			xnddt = d2201 * Math.cos(x2omi + xli - g22) + d2211 * Math.cos(xli - g22)
					+ d3210 * Math.cos(xomi + xli - g32) + d3222 * Math.cos(-xomi + xli - g32)
					+ d5220 * Math.cos(xomi + xli - g52) + d5232 * Math.cos(-xomi + xli - g52)
					+ 2.0 * (d4410 * Math.cos(x2omi + x2li - g44) + d4422 * Math.cos(x2li - g44)
					+ d5421 * Math.cos(xomi + x2li - g54) + d5433 * Math.cos(-xomi + x2li - g54));
		}
		double xldot = xni + xfact;
		// The third rate is xnddt scaled by xldot.
		return new double[] { xldot, xndot, xnddt * xldot };
	}

	/**
	 * The satellite's inertial position (km) at tsince minutes after the epoch: SGP4, or SDP4 for
	 * deep space.
	 */
	private double[] Propagate(double tsince) {
		double xmdf = xmo + xmdot * tsince;
		double omega = omegao + omgdot * tsince;
		double xnode = xnodeo + xnodot * tsince;
		double tsq = tsince * tsince;
		xnode += xnodcf * tsq;
		double tempa = 1.0 - c1 * tsince;
		double tempe = bstar * c4 * tsince;
		double templ = t2cof * tsq;
		double a, e, xl, xinc = xincl;
		if (!deep) {
			double xmp = xmdf;
			if (!isimp) {
				double delomg = omgcof * tsince;
				double delm = xmcof * (Math.pow(1.0 + eta * Math.cos(xmdf), 3) - delmo);
				xmp = xmdf + delomg + delm;
				omega -= delomg + delm;
				double tcube = tsq * tsince;
				double tfour = tsince * tcube;
				tempa = tempa - d2 * tsq - d3 * tcube - d4 * tfour;
				tempe = tempe + bstar * c5 * (Math.sin(xmp) - sinmo);
				templ = templ + t3cof * tcube + tfour * (t4cof + tsince * t5cof);
			}
			a = aodp * tempa * tempa;
			e = eo - tempe;
			xl = xmp + omega + xnode + xnodp * templ;
		} else {
			// secular effects of the Sun, the Moon and the resonance
			double xll = xmdf + ssl * tsince;
			omega += ssg * tsince;
			xnode += ssh * tsince;
			double em = eo + sse * tsince;
			xinc = xincl + ssi * tsince;
			// A negative inclination is turned positive, and node and perigee are rotated by π so
			// the orbit stays the same.
			if (xinc < 0.0) {
				xinc = -xinc;
				xnode += pi;
				omega -= pi;
			}
			double xn = xnodp;
			if (resonant) {
				// The integrator restarts from the epoch when it is fresh, when tsince is on the
				// other side of the epoch, or when tsince is closer to the epoch than atime.
				// Otherwise it continues from the stored state, so moving forward in time reuses
				// earlier steps.
				if (atime == 0.0 || (tsince >= 0.0 && atime < 0.0) || (tsince < 0.0 && atime >= 0.0)
						|| Math.abs(tsince) < Math.abs(atime)) {
					atime = 0.0;
					xni = xnodp;
					xli = xlamo;
				}
				// Steps are 720 minutes, forward or backward. step2 is 720²/2 = 259200, the
				// second-order factor.
				double delt = (tsince >= 0.0) ? stepp : stepn;
				double[] rates = ResonanceRates();
				// Whole steps are taken until tsince is less than one step away. The rest is
				// covered by the Taylor terms below, without changing the stored state.
				while (Math.abs(tsince - atime) >= stepp) {
					xli += rates[0] * delt + rates[1] * step2;
					xni += rates[1] * delt + rates[2] * step2;
					atime += delt;
					rates = ResonanceRates();
				}
				double ft = tsince - atime;
				xn = xni + rates[1] * ft + rates[2] * ft * ft * 0.5;
				double xlr = xli + rates[0] * ft + rates[1] * ft * ft * 0.5;
				double temp = -xnode + thgr + tsince * thdt;
				xll = synchronous ? xlr - omega + temp : xlr + temp + temp;
			}
			a = Math.pow(xke / xn, tothrd) * tempa * tempa;
			e = em - tempe;
			double xmam = xll + xnodp * templ;

			// lunar and solar periodics
			double sinis = Math.sin(xinc), cosis = Math.cos(xinc);
			double pe = 0, pinc = 0, pl = 0, pgh = 0, ph = 0;
			for (int body = 0; body < 2; body++) {
				double zm = (body == 0) ? zmos + zns * tsince : zmol + znl * tsince;
				// Each body's mean anomaly is corrected by twice its eccentricity times the sine,
				// a first-order true anomaly.
				double zf = zm + 2.0 * ((body == 0) ? zes : zel) * Math.sin(zm);
				double sinzf = Math.sin(zf);
				double f2 = 0.5 * sinzf * sinzf - 0.25;
				double f3 = -0.5 * sinzf * Math.cos(zf);
				double[] k = periodics[body];
				pe += k[0] * f2 + k[1] * f3;
				pinc += k[2] * f2 + k[3] * f3;
				pl += k[4] * f2 + k[5] * f3 + k[6] * sinzf;
				pgh += k[7] * f2 + k[8] * f3 + k[9] * sinzf;
				ph += k[10] * f2 + k[11] * f3;
			}
			xinc += pinc;
			e += pe;
			// At 0.2 rad (about 11.5°) or more, the periodics are added to the elements directly.
			// Below that, dividing by sinio would grow too large.
			if (xqncl >= 0.2) {
				ph = ph / sinio;
				pgh = pgh - cosio * ph;
				omega += pgh;
				xnode += ph;
				xmam += pl;
			} else {
				// low inclination: apply the periodics to the node through its direction cosines
				double sinok = Math.sin(xnode), cosok = Math.cos(xnode);
				double alfdp = sinis * sinok + ph * cosok + pinc * cosis * sinok;
				double betdp = sinis * cosok - ph * sinok + pinc * cosis * cosok;
				// The node is reduced to the range 0 to 2π before xls is formed, because xls uses
				// the node's value and not only its angle.
				xnode = modulus(xnode, twopi);
				double xls = xmam + omega + cosis * xnode + pl + pgh - pinc * xnode * sinis;
				double xnoh = xnode;
				xnode = Math.atan2(alfdp, betdp);
				// The node is kept on the same turn as before the atan2, so it does not jump by
				// 2π.
				if (Math.abs(xnoh - xnode) > pi) {
					xnode += (xnode < xnoh) ? twopi : -twopi;
				}
				xmam += pl;
				// The argument of perigee is recovered from the total longitude xls.
				omega = xls - xmam - Math.cos(xinc) * xnode;
			}
			xl = xmam + omega + xnode;
		}

		// long-period periodics
		double beta = Math.sqrt(1.0 - e * e);
		double axn = e * Math.cos(omega);
		double temp = 1.0 / (a * beta * beta);
		double xlt = xl + temp * xlcof * axn;
		double ayn = e * Math.sin(omega) + temp * aycof;

		// Kepler's equation
		double capu = modulus(xlt - xnode, twopi);
		double epw = capu, sinepw = 0, cosepw = 0;
		// This is Newton's method on Kepler's equation, with at most 10 iterations. It stops once
		// the change is 1e-6 rad or less.
		for (int i = 0; i < 10; i++) {
			sinepw = Math.sin(epw);
			cosepw = Math.cos(epw);
			double next = (capu - ayn * cosepw + axn * sinepw - epw) / (1.0 - axn * cosepw - ayn * sinepw) + epw;
			if (Math.abs(next - epw) <= 1.0e-6) {
				epw = next;
				break;
			}
			epw = next;
		}
		sinepw = Math.sin(epw);
		cosepw = Math.cos(epw);

		// short-period periodics
		double ecose = axn * cosepw + ayn * sinepw;
		double esine = axn * sinepw - ayn * cosepw;
		double elsq = axn * axn + ayn * ayn;
		double pl = a * (1.0 - elsq);
		double r = a * (1.0 - ecose);
		double betal = Math.sqrt(1.0 - elsq);
		double temp3 = 1.0 / (1.0 + betal);
		double cosu = a / r * (cosepw - axn + ayn * esine * temp3);
		double sinu = a / r * (sinepw - ayn - axn * esine * temp3);
		double u = Math.atan2(sinu, cosu);
		double sin2u = 2.0 * sinu * cosu;
		double cos2u = 2.0 * cosu * cosu - 1.0;
		double temp1 = ck2 / pl;
		double temp2 = temp1 / pl;
		double rk = r * (1.0 - 1.5 * temp2 * betal * x3thm1) + 0.5 * temp1 * x1mth2 * cos2u;
		double uk = u - 0.25 * temp2 * x7thm1 * sin2u;
		double xnodek = xnode + 1.5 * temp2 * cosio * sin2u;
		double xinck = xinc + 1.5 * temp2 * cosio * sinio * cos2u;

		// orientation
		double sinuk = Math.sin(uk), cosuk = Math.cos(uk);
		double sinik = Math.sin(xinck), cosik = Math.cos(xinck);
		double sinnok = Math.sin(xnodek), cosnok = Math.cos(xnodek);
		double xmx = -sinnok * cosik;
		double xmy = cosnok * cosik;
		// rk is in earth radii.
		double km = rk * xkmper / ae;
		return new double[] { km * (xmx * sinuk + cosnok * cosuk), km * (xmy * sinuk + sinnok * cosuk), km * sinik * sinuk };
	}

	/**
	 * At daynum: the Sun (as FindSun) and, once PreCalc has run, the satellite seen from the
	 * observer: sat_ele, sat_alt, iaz, iel, irk and findsun.
	 */
	public void Calc() {
		double jd = daynum + JD_DAYNUM0;
		FindSun(daynum);
		if (!prepared) {
			return;
		}
		// tsince is in minutes: days times 1440.
		double[] pos = Propagate((daynum - epoch_daynum) * xmnpda);
		double[] look = LookAngles(pos, jd);
		sat_ele = look[1];
		irk = look[2];
		// Math.rint rounds halves to the even integer, so 2.5 becomes 2 and 3.5 becomes 4.
		iaz = (int) Math.rint(look[0]);
		iel = (int) Math.rint(sat_ele);

		// geodetic height above the ellipsoid
		double rxy = Math.sqrt(pos[0] * pos[0] + pos[1] * pos[1]);
		double e2 = f * (2.0 - f);
		double lat = Math.atan2(pos[2], rxy), c = 1.0;
		// A fixed 10 passes improve the geodetic latitude; c is the radius factor of the last
		// pass.
		for (int i = 0; i < 10; i++) {
			c = 1.0 / Math.sqrt(1.0 - e2 * Math.sin(lat) * Math.sin(lat));
			lat = Math.atan2(pos[2] + xkmper * c * e2 * Math.sin(lat), rxy);
		}
		sat_alt = rxy / Math.cos(lat) - xkmper * c;

		// Sun light: the Earth hides the whole Sun when the angle between their centres, seen from
		// the satellite, is smaller than the Earth's half-angle less the Sun's
		double[] sun = SunPosition(jd);
		double[] tosun = { sun[0] - pos[0], sun[1] - pos[1], sun[2] - pos[2] };
		double dsun = Math.sqrt(tosun[0] * tosun[0] + tosun[1] * tosun[1] + tosun[2] * tosun[2]);
		double dearth = Math.sqrt(pos[0] * pos[0] + pos[1] * pos[1] + pos[2] * pos[2]);
		double sd_earth = Math.asin(xkmper / dearth);
		double sd_sun = Math.asin(sr / dsun);
		// This is the angle between the directions from the satellite to the Earth's centre (-pos)
		// and to the Sun.
		double delta = Math.acos(-(tosun[0] * pos[0] + tosun[1] * pos[1] + tosun[2] * pos[2]) / (dsun * dearth));
		// findsun is ' ' when the satellite is in the Earth's full shadow, and '+' when it is lit
		// while the Sun is 12° or more below the observer's horizon. Otherwise it is '*'. When the
		// Sun looks larger than the Earth, the satellite is never counted as shadowed.
		if (sd_earth > sd_sun && delta < sd_earth - sd_sun) {
			findsun = ' ';
		} else if (sun_ele <= -12.0) {
			findsun = '+';
		} else {
			findsun = '*';
		}
	}

	/** 1 when the orbit can rise above the observer's horizon, else 0. */
	public int AosHappens() {
		// tle_xincl is in degrees. Retrograde inclinations are folded, so 98° counts as 82°.
		double lin = tle_xincl;
		if (lin >= 90.0) {
			lin = 180.0 - lin;
		}
		// the footprint's half-angle at apogee
		double apogee = aodp * (1.0 + eo) * xkmper / ae;
		double umbrella = Math.acos(xkmper / apogee) / deg2rad;
		// The orbit can be seen when the ground track's highest latitude plus the footprint's
		// half-angle reaches the observer's latitude. Inclination 51.6° with apogee at 6800 km
		// gives about 20°, so latitudes up to about 72° qualify.
		return ((lin + umbrella) >= Math.abs(obs_geodetic_lat / deg2rad)) ? 1 : 0;
	}

	/** 1 when the mean motion is within 0.0002 of 1.0027 rev/day. */
	public int Geostationary() {
		// tle_xno is in rev/day.
		return (Math.abs(tle_xno - 1.0027) < 0.0002) ? 1 : 0;
	}

	/**
	 * 1 when the element set's own change of mean motion would have brought it to 16.666 rev/day,
	 * inside the atmosphere, before time.
	 */
	public int Decayed(double time) {
		// With no rise in mean motion, decay is never reported.
		if (tle_xndt2o <= 0.0) {
			return 0;
		}
		// Mean motion grows by 2·xndt2o rev/day per day. From 15.5 rev/day with xndt2o 0.0005,
		// 16.666666 is reached about 1167 days after the epoch.
		double lastday = epoch_daynum + (16.666666 - tle_xno) / (2.0 * tle_xndt2o);
		return (time > lastday) ? 1 : 0;
	}

	/**
	 * Steps from daynum in the given direction until the satellite is up (rising true) or down,
	 * then narrows the change to about a second. Returns the moment on the up side of it, with
	 * Calc's values for that moment; daynum is left unchanged.
	 */
	private double FindCrossing(boolean rising, double direction) {
		double start = daynum;
		// steps no longer than the elevation can change at the satellite's fastest motion
		double rate = 360.0 * xnodp / twopi * Math.pow(1.0 + eo, 2) / Math.pow(1.0 - eo * eo, 1.5) * 2.5;
		double last = daynum;
		Calc();
		int guard = 0;
		// The loop stops after 200000 steps even when the wanted state is never reached.
		while ((sat_ele >= 0.0) != rising && guard++ < 200000) {
			last = daynum;
			// Steps are |elevation|/rate minutes, but never less than 0.2 minute. For 3.75°/min on
			// a circular orbit, 30° below the horizon gives about 3.2 minutes.
			daynum += direction * Math.max(0.2, Math.abs(sat_ele) / rate) / xmnpda;
			Calc();
		}
		double up = daynum, down = last;
		// When setting, the up side is the last moment before the step that went below.
		if (!rising) {
			up = last;
			down = daynum;
		}
		// Bisection continues until the bracket is one second (1/86400 day) or less.
		while (Math.abs(up - down) > 1.0 / secday) {
			daynum = (up + down) / 2.0;
			Calc();
			if (sat_ele >= 0.0) {
				up = daynum;
			} else {
				down = daynum;
			}
		}
		// Calc runs again so the sat_ values describe the returned moment and not the last
		// midpoint.
		daynum = up;
		Calc();
		// daynum is restored so callers keep their moment in use.
		daynum = start;
		return up;
	}

	/** daynum when the satellite is up then, else the next moment it rises. */
	public double FindAOS() {
		return FindCrossing(true, 1.0);
	}

	/**
	 * The moment the satellite sets: the end of the pass it is in, or, when it is down at daynum,
	 * the end of the pass that has just gone.
	 */
	public double FindLOS() {
		Calc();
		if (sat_ele >= 0.0) {
			return FindCrossing(false, 1.0);
		}
		// Searching backwards for the last moment up gives the end of the previous pass.
		return FindCrossing(true, -1.0);
	}

	/** The rise of the pass after the current one. */
	public double NextAOS() {
		double start = daynum;
		Calc();
		if (sat_ele >= 0.0) {
			// One minute past LOS the satellite is down, so FindAOS steps forward to the next rise
			// and does not return the current pass.
			daynum = FindLOS() + 1.0 / xmnpda;
		}
		double aos = FindAOS();
		daynum = start;
		return aos;
	}
}
