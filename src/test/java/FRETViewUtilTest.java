/*
 * Checks FRETViewUtil's distance, spectrum and lifetime calculations against values worked out by
 * hand from small inputs. Efficiency tables are built first and then fed to the rate, acceptor
 * lifetime and intensity calculations. The intensity test also depends on calculateTotalIntensity
 * rescaling the donor and acceptor tables it is given.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The calculations the FRET Parameters tab rests on, at points worked out by hand.
 */
public class FRETViewUtilTest
{
	/**
	 * Builds a dye from raw rows, typing absorption "transmission" and emission "Em"; tests pass
	 * null for whichever spectrum a calculation does not read.
	 */
	static DyeSpectra dye(float[][] abs, float[][] ems, float ec, float qy)
	{
		SpectraData absData = new SpectraData("dye", "transmission", new String[6], new String[8], abs, null);
		SpectraData emsData = new SpectraData("dye", "Em", new String[8], new String[8], ems, null);
		return new DyeSpectra("dye", absData, emsData, ec, qy);
	}

	@Test
	public void efficiencyRateAndAcceptorLifetimeAtKnownPoints()
	{
		// Rows are {distance, efficiency}; the points fit E = k/(k+(r/R0)^6) with k the last
		// argument: r=R0 gives 1/2, r=2R0 gives 1/(1+64)=1/65, and k=2 at R0 gives 2/3.
		float[][] efficiency = FRETViewUtil.calculateEfficiency(new float[] {50, 100}, 50, 1);
		assertEquals(50f, efficiency[0][0], 0);
		assertEquals(0.5f, efficiency[0][1], 1e-6);
		assertEquals(1/65f, efficiency[1][1], 1e-6);
		assertEquals(2/3f, FRETViewUtil.calculateEfficiency(new float[] {50}, 50, 2)[0][1], 1e-6);

		// Distance stays in column 0; at E=0.5 the rate 2.5e8 equals (1/4e-9)·E/(1-E).
		float[][] rate = FRETViewUtil.calculateRate(efficiency, 4e-9f);
		assertEquals(100f, rate[1][0], 0);
		assertEquals(2.5e8f, rate[0][1], 1e2);

		// Column 0 holds the efficiency, not the distance, and column 1 holds τ(1-E): 4e-9·0.5 and
		// 4e-9·64/65.
		float[][] lifetime = FRETViewUtil.calculateAcceptorLifetime(efficiency, 4e-9f);
		assertEquals(0.5f, lifetime[0][0], 1e-6);
		assertEquals(2e-9f, lifetime[0][1], 1e-15);
		assertEquals(4e-9f*64/65, lifetime[1][1], 1e-15);
	}

	@Test
	public void wavelengthsMatchWithinHalfTheFirstStep()
	{
		// The first step is 2 nm, so a match must lie within 1 nm. 401 is a tie and goes to index
		// 0, 399 still matches 400, and 398.9 and 405.1 match nothing.
		float[][] xy = {{400, 1}, {402, 2}, {404, 3}};
		assertEquals(0, FRETViewUtil.getWLIndex(xy, 401));
		assertEquals(1, FRETViewUtil.getWLIndex(xy, 401.5f));
		assertEquals(0, FRETViewUtil.getWLIndex(xy, 399));
		assertEquals(-1, FRETViewUtil.getWLIndex(xy, 398.9f));
		assertEquals(-1, FRETViewUtil.getWLIndex(xy, 405.1f));
		// 403.5 takes the y of the 404 row. An unmatched wavelength gives 0 rather than an error.
		assertEquals(3f, FRETViewUtil.getECAtWavelength(xy, 403.5f), 0);
		assertEquals(0f, FRETViewUtil.getECAtWavelength(xy, 410), 0);
	}

	@Test
	public void intensityTablesCarryTheirAxesAndAreNormalisedByTheLargestTotal()
	{
		// The asserts below fit EC(λ) = EC·y/100: the donor gives 500 and 1000 and the acceptor 50
		// and 100.
		DyeSpectra donor = dye(new float[][] {{480, 50}, {490, 100}}, null, 1000, 0.8f);
		DyeSpectra acceptor = dye(new float[][] {{480, 10}, {490, 20}}, null, 500, 0.5f);
		float[] wavelengths = {480, 490};
		float[][] efficiency = FRETViewUtil.calculateEfficiency(new float[] {20, 40}, 30, 1);
		float e0 = efficiency[0][1], e1 = efficiency[1][1];

		// Tables carry distances in row 0 and wavelengths in column 0, so cell [i][j] is
		// wavelength i-1 at distance j-1; the corner is 0.
		float[][] fd = FRETViewUtil.calculateDonorIntensity(donor, efficiency, wavelengths);
		float[][] fa = FRETViewUtil.calculateAcceptorIntensity(donor, acceptor, efficiency, wavelengths);
		assertEquals(0f, fd[0][0], 0);
		assertEquals(40f, fd[0][2], 0);
		assertEquals(490f, fd[2][0], 0);
		// Donor intensity is QYd·ECd(λ)·(1-E), and acceptor intensity is QYa·(ECa(λ)+ECd(λ)·E).
		assertEquals(0.8f*1000*(1-e0), fd[2][1], 1e-2);
		assertEquals(0.8f*500*(1-e1), fd[1][2], 1e-2);
		assertEquals(0.5f*(50+500*e1), fa[1][2], 1e-2);
		assertEquals(0.5f*(100+1000*e0), fa[2][1], 1e-2);

		// At 490 nm the total is 800(1-E)+0.5(100+1000E) = 850-300E, which is largest for the
		// smaller efficiency at 40 nm, so cell [2][2] holds the maximum.
		float max = fd[2][2]+fa[2][2];
		// Copied before the call, because calculateTotalIntensity divides fd and fa by the maximum
		// in place, as the last two asserts show.
		float donor21 = fd[2][1], acceptor12 = fa[1][2], total12 = fd[1][2]+fa[1][2];
		float[][] ft = FRETViewUtil.calculateTotalIntensity(fd, fa);
		assertEquals(20f, ft[0][1], 0);
		assertEquals(480f, ft[1][0], 0);
		assertEquals(1f, ft[2][2], 1e-6);
		assertEquals(ft[2][1], fd[2][1]+fa[2][1], 1e-6);
		assertEquals(total12/max, ft[1][2], 1e-6);
		assertEquals(donor21/max, fd[2][1], 1e-6);
		assertEquals(acceptor12/max, fa[1][2], 1e-6);
	}

	@Test
	public void r0FromAnOverlapWorkedOutByHand()
	{
		// Flat donor emission over 500-502 nm against a flat acceptor absorption of EC 1e5.
		DyeSpectra donor = dye(null, new float[][] {{500, 1}, {502, 1}}, 1, 1);
		DyeSpectra acceptor = dye(new float[][] {{500, 100}, {502, 100}}, null, 1, 1);
		// Wavelengths in cm. Both integrals use the trapezoid rule over the single step: the donor
		// emission, and 1e5·λ^5 divided by it.
		double a = 5.00e-5, b = 5.02e-5, dx = b-a;
		double overlap = dx*(a+b)/2;
		double normalized = dx*(1e5*Math.pow(a, 5)+1e5*Math.pow(b, 5))/2/overlap;
		// An acceptor y of 100 with EC 1e5 gives an EC of 1e5 at every point.
		float r0 = FRETViewUtil.calculateR0(donor, acceptor, 1e5f, 1, 1, 1);
		assertEquals(9780*Math.pow(normalized, 1/6.0), r0, 0.05);
		// A fourth argument of 64 doubles R0, since 64^(1/6) = 2.
		assertEquals(2*r0, FRETViewUtil.calculateR0(donor, acceptor, 1e5f, 64, 1, 1), 0.05);

		DyeSpectra apart = dye(new float[][] {{600, 100}, {602, 100}}, null, 1, 1);
		// Spectra that do not overlap give an R0 of exactly 0.
		assertEquals(0f, FRETViewUtil.calculateR0(donor, apart, 1e5f, 1, 1, 1), 0);
	}

	@Test
	public void lifetimeFromIntegralsWorkedOutByHandWithAndWithoutRange()
	{
		// Emission at 20000 and 10000 1/cm: int1 = 1.5e8, INT2 = 6.25e-5. Absorption steps
		// 400-500 and 500-1000 nm add 0.225 and 0.75 to INT3.
		DyeSpectra dye = dye(new float[][] {{400, 100}, {500, 100}, {1000, 100}}, new float[][] {{500, 1}, {1000, 1}}, 1, 1);
		float whole = FRETViewUtil.calculateLifetime(dye, 1, 1, 1, null);
		// 2.4e12 is int1/INT2, and 0.975 is both absorption steps.
		assertEquals(1/(2.88e-9*2.4e12*0.975), whole, 1e-8);
		// Only the 500-1000 step counts here, giving 0.75; the 400-500 step, which starts below
		// 450, is left out.
		float red = FRETViewUtil.calculateLifetime(dye, 1, 1, 1, new float[] {450, 1000});
		assertEquals(1/(2.88e-9*2.4e12*0.75), red, 1e-8);
		// The lifetime scales linearly with the third argument and inversely with the square of
		// the fourth.
		assertEquals(0.5f*red, FRETViewUtil.calculateLifetime(dye, 1, 0.5f, 1, new float[] {450, 1000}), 1e-8);
		assertEquals(red/4, FRETViewUtil.calculateLifetime(dye, 1, 1, 2, new float[] {450, 1000}), 1e-8);
	}

	@Test
	public void timeUnitsConvertBothWaysAndTauIsFormattedInItsUnit()
	{
		String[] units = {"picosecond", "nanosecond", "microsecond", "millisecond", "second"};
		String[] shortUnits = {"ps", "ns", "us", "ms", "s"};
		// Each long unit name round-trips through its multiplication factor to its short name.
		for (int i=0; i<units.length; i++)
			assertEquals(shortUnits[i], FRETViewUtil.getTimeUnit(FRETViewUtil.getTimeUnitMF(units[i])));
		// An unknown unit falls back to a factor of 1.
		assertEquals(1e9f, FRETViewUtil.getTimeUnitMF("nanosecond"), 0);
		assertEquals(1f, FRETViewUtil.getTimeUnitMF("fortnight"), 0);

		DyeSpectra dye = new DyeSpectra();
		dye.setLifetime(4);
		dye.setLifetimeUnit("microsecond");
		// The stored 4 is divided by the microsecond factor, giving seconds.
		assertEquals(4e-6f, FRETViewUtil.getLifetime(dye), 1e-12);

		// Each value is shown in the largest unit that leaves it at 1 or more, with trailing zeros
		// dropped.
		assertEquals("1.5 s", FRETViewUtil.formatTau(1.5f));
		assertEquals("2 ms", FRETViewUtil.formatTau(2e-3f));
		assertEquals("3.25 us", FRETViewUtil.formatTau(3.25e-6f));
		assertEquals("2.5 ns", FRETViewUtil.formatTau(2.5e-9f));
		assertEquals("45 ps", FRETViewUtil.formatTau(4.5e-11f));
	}
}
