import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FRETViewUtil
{
	public static DyeSpectra[] getDyeSpectra(SpectraData[] absa,
												SpectraData[] emsa)
	{
		int size = absa.length;
		DyeSpectra[] dsa = new DyeSpectra[size];
		
		for(int i=0; i<size; i++)
		{
			SpectraData abs = absa[i];
			// absa and emsa are paired by index, so emsa must be at least as long.
			SpectraData ems = emsa[i];
			
			String[] sa = abs.getMetaInfo();
			// Clones keep the change to slot 4 out of the source spectrum; both results take
			// copies of the absorption meta and header.
			String[] dmeta1 = sa.clone();
			String[] dmeta2 = sa.clone();
			
			dmeta1[4] = "FRETView Data";
			dmeta2[4] = "FRETView Data";
									
			sa = abs.getHeader();
			String[] header1 = sa.clone();
			String[] header2 = sa.clone();
											
			String name = abs.getName();
			String notes = header1[5]; // notes field in absorption header
								
			float[][] abs_data = getNormalizedData(abs.getData());
			float[][] ems_data = getNormalizedData(ems.getData());
			
			SpectraData abs_sd = new SpectraData(name,"transmission",
											header1,dmeta1,abs_data,null);
			 SpectraData ems_sd = new SpectraData(name,"Em",
											header2,dmeta2,ems_data,null);
			
			dsa[i] = new DyeSpectra(name,abs_sd,ems_sd,1.0f,1.0f);
			dsa[i].setNotes(notes); // set the notes		
		}
		return dsa; // return the array of dye spectra
	}

	public static float[][] getNormalizedData(float[][] xydata)
	{
		float[][] nxydata = new float[xydata.length][2];
		
		float max = 0.0f;
		
		// get the maximum value
		for(int i=0; i<xydata.length; i++)
			if(xydata[i][1] > max)
				max = xydata[i][1];
				
		for(int i=0; i<nxydata.length; i++)
		{
			nxydata[i][0] = xydata[i][0];
			// Peak 0.8 gives 100 and 0.4 gives 50. Only positive values raise max; with none, the
			// division by 0 gives Infinity or NaN.
			nxydata[i][1] = xydata[i][1]/max*100.0f; // as percent...
		}
		return nxydata;		
	}
	
	public static float[][] getECData(float[][] xydata,float EC)
	{
		float[][] nxydata = new float[xydata.length][2];
						
		for(int i=0; i<nxydata.length; i++)
		{
			nxydata[i][0] = xydata[i][0];
			// Converts percent back to EC units: 50 with EC 80000 gives 40000.
			nxydata[i][1] = xydata[i][1]/100.0f*EC;
		}
		return nxydata;		
	}

	//
	// converts nanometers to wavenumber units
	//
	public static float nanometerToWavenumber(float nm)
	{
		float wavenumber = 0;
		
		// 1/nm = 1/1E-9m = 1E9/m^-1, nm in meters
		// wavenumber in cm^-1, so multiply above by 
		//    1 m = 100 cm
		wavenumber = 1/(nm*1.0E-7f);
	
		return wavenumber;
	}

	public static float[][] nanometerToWavenumber(float[][] xydata)
	{
		float[][] nxydata = new float[xydata.length][2];
				
		for(int i=0; i<nxydata.length; i++)
		{
			nxydata[i][0] = 1/(xydata[i][0]*1.0E-7f);
			nxydata[i][1] = xydata[i][1];
		}
		
		return nxydata;
	}
	
	public static float calculateLifetime(DyeSpectra ds,
						float EC, float QY,
						float n, float[] range)
	{
		float lifetime = 0.0f;
		SpectraData abs_sd = ds.getAbsorption();
		SpectraData ems_sd = ds.getEmission();				
		
		// Absorption is rescaled from percent to EC units before integrating; emission is used as
		// stored.
		float[][] abs_data = getECData(abs_sd.getData(),EC);		
		float[][] ems_data = ems_sd.getData();
				
		// setup to calculate integral of emission in wavenumber units conversion factor needed E=hc/wl;
		
		float minwl = abs_data[0][0]-1.0f;
		float maxwl = abs_data[abs_data.length-1][0]+1.0f;		
		// A non-null range needs two entries and replaces the default window, which is the
		// absorption x range widened by 1 nm on each side.
		if(range != null)
		{
			minwl = range[0];
			maxwl = range[1];
		}
		float wl1, wl2, v1, v2;
		float x1, x2, dx = 1.0f;
		float int1 = 0.0f;
		for (int i=0; i < ems_data.length-1; i++)
		{
			wl1 = nanometerToWavenumber(ems_data[i][0]);
			wl2 = nanometerToWavenumber(ems_data[i+1][0]);			
			// wl1 and wl2 hold wavenumbers here; with ascending wavelengths they fall, so dx is
			// positive.
			dx = wl1-wl2;
			x1 = wl1*ems_data[i][1];
			x2 = wl2*ems_data[i+1][1];			
			int1 = int1+(dx*(x1+x2)/2.0f);
		}
	
		
		// calculate INT 2 = wl^-3/wn^-3 * Em
		float INT2 = 0.0f;
		for(int i=0; i < ems_data.length-1; i++)
		{
			wl1 = nanometerToWavenumber(ems_data[i][0]);
			wl2 = nanometerToWavenumber(ems_data[i+1][0]);			
			
			dx = wl1-wl2;
			v1 = (float)Math.pow(wl1,-3);
			v2 = (float)Math.pow(wl2,-3);
						
			x1 = ems_data[i][1]*wl1*v1;
			x2 = ems_data[i+1][1]*wl2*v2;
			
			INT2 = INT2+(dx*(x1+x2)/2.0f);
		}

		float INT3 = 0.0f;
		// calculate INT 3 = wl^-4/(wn^-1) * ABS
		// or (wn * ABS) * d(wn)
		// or ABS * d(wl)
		for(int i=0; i < abs_data.length-1; i++)
		{
			// Only the left point of each step is checked against the window, so the step leaving
			// it still counts. int1 and INT2 always cover the whole emission, whatever the range.
			if(((abs_data[i][0] >= minwl) && (abs_data[i][0] <= maxwl)))
			{				
				v1 = nanometerToWavenumber(abs_data[i][0]);
				v2 = nanometerToWavenumber(abs_data[i+1][0]);			
			
				dx = v1-v2;
				x1 = abs_data[i][1]/v1;
				x2 = abs_data[i+1][1]/v2;

				INT3 = INT3+(dx*(x1+x2)/2.0f);
			}
		}
		
		float n2 = (float)Math.pow(n,2.0);
		// kr is in s^-1 and t0 in s, so the returned lifetime is in seconds and scales with QY.
		float kr = (float)(2.88*Math.pow(10,-9))*n2*(int1/INT2)*INT3;
		float t0 = 1/kr;		
		lifetime = QY*t0;
				
		System.out.println("DX "+dx);
		System.out.println("N2 "+n2);
		System.out.println("INT 1 "+int1);
		System.out.println("INT 2 "+INT2);
		System.out.println("INT1/INT2 "+(int1/INT2));
		System.out.println("INT 3 "+INT3);
		System.out.println("kr (s^-1)"+kr);
		System.out.println("t0 "+t0);
		System.out.println("Lifetime (s)"+lifetime);
		
		return lifetime;
	}
	
	// we assume that donor emission and acceptor absorbance data
	// has the same wavelength range with same sample delta (0 = not evaluated)
	public static float calculateR0(DyeSpectra donor,
			DyeSpectra acceptor,
			float EC,
			float QY,
			float n,
			float k2)
	{
		float R0 = 0.0f;
			
		SpectraData abs_sd = acceptor.getAbsorption();
		SpectraData ems_sd = donor.getEmission();				
		
		float[][] abs_data = getECData(abs_sd.getData(),EC);		
		float[][] ems_data = ems_sd.getData();
		
		int index=-1;
		int start=0;
		
		// Start is the first emission point that has an absorption match. With no match, start
		// ends on the last point, both integrals stay zero and R0 comes out 0.
		for (int i=0; i < ems_data.length; i++)
		{
			index = getWLIndex(abs_data,ems_data[i][0]);
			start = i;
			if(index != -1)
				break;
		}
		float wl1,wl2, x1,x2;
		float dx=1;
				
		System.out.println("Index in absorption is "+index+"Wavelength "+ems_data[0][0]);
	
		float overlap = 0.0f;
		for (int i=start; i < ems_data.length-1; i++)
		{
			// Wavelengths go from nm to cm, so 500 nm becomes 5.0e-5 cm and wl^4 is in cm^4.
			wl1 = ems_data[i][0]*1.0E-7f;
			wl2 = ems_data[i+1][0]*1.0E-7f;			
			dx = wl2-wl1;
			x1 = wl1*ems_data[i][1];
			x2 = wl2*ems_data[i+1][1];			
			
			overlap = overlap+(dx*(x1+x2)/2.0f);
		}
		
		float norm_overlap = 0.0f;
		for (int i=start; i < ems_data.length-1; i++)
		{
			// Index walks the absorption in step with the emission, which lines up only when both
			// share one sample spacing; once it reaches the last absorption point, the remaining
			// emission steps add nothing.
			if(index >= (abs_data.length-1))
				continue;
				
			wl1 = ems_data[i][0]*1.0E-7f;
			wl2 = ems_data[i+1][0]*1.0E-7f;			
			dx = wl2-wl1; // in cm
	
			float wl1_4 = (float)Math.pow(wl1,4);
			float wl2_4 = (float)Math.pow(wl2,4);
			
			// Dividing by overlap gives the wavelength-weighted emission unit area over the same
			// range, so only the absorption sets the magnitude of norm_overlap.
			float nFd1 = ems_data[i][1]*wl1/overlap;
			float nFd2 = ems_data[i+1][1]*wl2/overlap;
			x1 = nFd1*abs_data[index][1]*wl1_4;
			x2 = nFd2*abs_data[index+1][1]*wl2_4;			
			
			norm_overlap = norm_overlap+(dx*(x1+x2)/2.0f);
			index++;
		}
				
		float n4 = (float)Math.pow(n,-4);
		float f1 = k2*n4*QY*norm_overlap;
				
		float exp = 1.0f/6.0f;
		float f2 = (float)Math.pow(f1,exp);
		R0 = 9780.0f*f2;
	
		System.out.println("DX "+dx);
		System.out.println("QY "+QY);
		System.out.println("N^-4 "+n4);
		System.out.println("K^2 "+k2);
		System.out.println("Overlap "+overlap);
		System.out.println("Normalized Overlap (M^-1 cm^3) "+norm_overlap);
		System.out.println("R0 (Angs) "+R0);
				
		return R0;	
	}
	
	public static int getWLIndex(float[][] xydata, float wl)
	{
		int index = -1;
		float temp_wl = 0;
		// Tolerance is half the first x step. For x 400, 402 it is 1, so 401 matches 400 and 401.5
		// matches 402. Needs at least two points; the first match wins, and -1 means none. With
		// descending x the tolerance is negative and nothing matches.
		float precision = (xydata[1][0]-xydata[0][0])/2.0f;
		
		for(int i=0; i<xydata.length; i++)
		{
			temp_wl = xydata[i][0];
			if (Math.abs(temp_wl-wl) <= precision)
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	public static float getTimeUnitMF(String unit)
	{		
		float mf = (float)1.0;
		
		// Factors are units per second; an unknown unit gives 1, meaning seconds, and a null unit
		// throws.
		if(unit.equals("picosecond"))
			mf = (float)1.0E12;
		else if(unit.equals("nanosecond"))
			mf = (float)1.0E9;
		else if(unit.equals("microsecond"))
			mf = (float)1.0E6;
		else if(unit.equals("millisecond"))
			mf = (float)1.0E3;
		else // just in case it gets messed up
			mf = (float)1.0;
		
		return mf;
	}
	
	public static String getTimeUnit(float mf)
	{
		String unit;
		
		// Thresholds match the factors from getTimeUnitMF, so each one maps back to its unit.
		if(mf >= 1.0E12f)
			unit = "ps";
		else if(mf >= 1.0E9)
			unit = "ns";
		else if(mf >= 1.0E6)
			unit = "us";
		else if(mf >= 1.0E3)
			unit = "ms";
		else // just in case
			unit = "s";
	
		return unit;
	}
	
	//
	// for each distance, calculate the energy transfer efficiency
	//
	public static float[][] calculateEfficiency(float[] distances, float R0, float ratio)
	{
		float[][] efficiency = new float[distances.length][2]; // first index is distance, second is efficiency
		
		float R06 = (float)Math.pow(R0,6);
		
		for(int i = 0; i < distances.length; i++)
		{
			efficiency[i][0] = distances[i];
			float r6 = (float)Math.pow(distances[i],6);
			// With ratio 1, r = R0 gives 0.5 and r = 2*R0 gives 1/65, about 0.015. Distances must
			// be in the units of R0.
			efficiency[i][1] = ratio*R06/((ratio*R06)+r6);
		}
		return efficiency;
	}
	
	
	public static float[][] calculateRate(float[][] efficiency, float tau)
	{
		float[][] transfer_rate = new float[efficiency.length][2]; // first index is distance, second is rate
		
		for(int i=0; i<efficiency.length; i++)
		{
			transfer_rate[i][0] = efficiency[i][0]; // distance
			// E 0.5 and tau 4e-9 give 2.5e8; E of 1 divides by zero and gives Infinity.
			transfer_rate[i][1] = efficiency[i][1]/((1-efficiency[i][1])*tau);
		}
		
		return transfer_rate;
	}
	
	//
	// calculate the donor intensity for each of the distances
	// note the if the excitation wavelength is not in the vector; the donor absorption
	// factor is assumed zero and the intensity at all distances is zero
	//
	public static float[][] calculateDonorIntensity(DyeSpectra donorDye,float[][] efficiency, float[] wavelengths)
	{
		// Row 0 holds distances from column 1, column 0 holds excitation wavelengths from row 1,
		// and [0][0] stays 0. With no wavelengths the distance row is never filled.
		float[][] donor_intensity = new float[wavelengths.length+1][efficiency.length+1];
		
		SpectraData abs_sd = donorDye.getAbsorption();
			
		float[][] abs_data = getECData(abs_sd.getData(),donorDye.getEC());		
		float QY = donorDye.getQY();
		
		for(int i=0; i<wavelengths.length; i++) // fill in excitation wavelengths
		{
			donor_intensity[i+1][0] = wavelengths[i]; // zero index
							
			for(int j=0; j<efficiency.length; j++) // fill in distances on first row
				donor_intensity[0][j+1] = efficiency[j][0]; // first zero value					
		}
		
		float EC;
		float Fd; // fluorescence intensity of donor
		
		for(int i=1; i<donor_intensity.length; i++)
		{
			EC = getECAtWavelength(abs_data,donor_intensity[i][0]);
												
			for(int j=1; j<donor_intensity[0].length; j++)
			{
				// QY 0.8, EC 50000 and E 0.25 give 30000.
				Fd = QY*EC*(1-efficiency[j-1][1]);
				donor_intensity[i][j] = Fd;
			}
		}
	
		return donor_intensity;
	}
	
	//
	// calculate the acceptor intensity for each of the given distances
	// note, if excitation wavelength not in acceptor absorption vector
	// the intensity will be zero by default
	//
	public static float[][] calculateAcceptorIntensity(DyeSpectra donorDye,
						DyeSpectra acceptorDye,
						float[][] efficiency,
						float[] wavelengths)
	{
		float[][] acceptor_intensity = new float[wavelengths.length+1][efficiency.length+1];
		
		SpectraData abs_sd1 = donorDye.getAbsorption();
		float[][] abs_data1 = getECData(abs_sd1.getData(),donorDye.getEC());
	
		SpectraData abs_sd2 = acceptorDye.getAbsorption();
		float[][] abs_data2 = getECData(abs_sd2.getData(),acceptorDye.getEC());
		float QY = acceptorDye.getQY();
			
		// fill in the excitation wavelengths and distances
		for(int i=0; i<wavelengths.length; i++)
		{
			acceptor_intensity[i+1][0] = wavelengths[i];
		
			// fill in distances on first row
			for(int j=0; j<efficiency.length; j++)
				acceptor_intensity[0][j+1] = efficiency[j][0];			
	
		}
		
		// now, fill in the intensity values
		
		float EC1, EC2;
		float Fa; // fluorescence intensity of acceptor
		
		for(int i=1; i<acceptor_intensity.length; i++)
		{
			EC1 = getECAtWavelength(abs_data1,acceptor_intensity[i][0]); // donor
			EC2 = getECAtWavelength(abs_data2,acceptor_intensity[i][0]); // acceptor
			
			for(int j=1; j<acceptor_intensity[0].length;j++)
			{
				// Direct excitation plus transfer from the donor: QY 0.5, EC2 10000, EC1 50000 and
				// E 0.2 give 10000.
				Fa = QY*(EC2+(EC1*efficiency[j-1][1]));
				acceptor_intensity[i][j] = Fa;
			}
		}
		return acceptor_intensity;
	}
	
	//
	// the sum of donor and acceptor at each position and distance
	//
	public static float[][] calculateTotalIntensity(float[][] donor_intensity,float[][] acceptor_intensity)
	{
		// The acceptor table must have the donor table's shape.
		float[][] total_intensity = new float[donor_intensity.length][donor_intensity[0].length];
		float max = 0;
		
		for(int i=1; i < total_intensity.length; i++)
		{
			total_intensity[i][0] = donor_intensity[i][0];
					
			for(int j=1; j < total_intensity[0].length; j++)
			{
				if(i == 1) // copy over distances on first row
					total_intensity[0][j] = donor_intensity[0][j];
				
				float total = donor_intensity[i][j] + acceptor_intensity[i][j];
				total_intensity[i][j] = total;
				if(total>max) max = total;
			}
		}

		// normalize data
		for(int i=1; i < total_intensity.length; i++)
		{			
			for(int j=1; j < total_intensity[0].length; j++)
			{				
				// Donor and acceptor tables are divided by the same maximum in place, so callers
				// see them rescaled too; totals were summed first, so each total still equals
				// donor plus acceptor.
				donor_intensity[i][j] = donor_intensity[i][j]/max;
				acceptor_intensity[i][j] = acceptor_intensity[i][j]/max;
				total_intensity[i][j] = total_intensity[i][j]/max;
			}
		}
		return total_intensity;
	}

	//
	// calculate the lifetime of the acceptor
	//
	public static float[][] calculateAcceptorLifetime(float[][] efficiency, float tau)
	{
		float[][] lifetime = new float[efficiency.length][2]; // 1st is efficiency, 2nd is lifetime
		
		for(int i=0; i<lifetime.length; i++)
		{
			// Column 0 holds the efficiency, not the distance as in the other tables.
			lifetime[i][0] = efficiency[i][1];
			// E 0.25 and tau 4e-9 give 3e-9.
			lifetime[i][1] = (1-efficiency[i][1])*tau;
		}
		
		return lifetime;
	}
	
	//
	// get extinction coefficient at wavelength
	//
	public static float getECAtWavelength(float[][] xydata, float wl)
	{
		float EC = 0;
		float temp_wl = 0;
		// Same half-step matching as getWLIndex; a wavelength outside the data gives EC 0, which
		// zeroes that whole intensity row.
		float precision = (xydata[1][0]-xydata[0][0])/2.0f;
				
		for(int i=0; i<xydata.length; i++)
		{
			temp_wl = xydata[i][0];
			if (Math.abs(temp_wl-wl) <= precision)
			{
				EC = xydata[i][1];
				break;
			}
		}
	
		return EC;
	}
	
	//
	// convert lifetime to common units(sec) and 
	// return the value in seconds
	//
	public static float getLifetime(DyeSpectra dye)
	{
		float lifetime = dye.getLifetime();
		String unit = dye.getLifetimeUnit();
			
		float mf = getTimeUnitMF(unit);
		// Divides by units per second: 4 with nanosecond gives 4.0e-9 s.
		lifetime = lifetime/mf;
			
		return lifetime;
	}
		
	//
	// format the given tau value
	//
	public static String formatTau(float tau)
	{
		NumberFormat nf = NumberFormat.getInstance();
		DecimalFormat df = (DecimalFormat)nf;
		
		df.setDecimalSeparatorAlwaysShown(true);
		df.applyPattern("0.##");
		
		String taus = null;
		// Picks the largest unit in which tau is at least 1: 2.5e-9 gives 2.5 ns, while 0 and
		// negatives fall through to ps. The separator follows the default locale.
		if(tau >= 1.0f)
		{
			taus = df.format(tau)+" s";
		} else if(tau >= 1.0E-3f)
		{
			taus = df.format(tau*1000.0f)+" ms";
		} else if (tau >= 1.0E-6f)
		{
			taus = df.format(tau*1.0E6f)+" us";
		} else if (tau >= 1.0E-9f)
		{
			taus = df.format(tau*1.0E9f)+" ns";
		} else // ps
		{
			taus = df.format(tau*1.0E12f)+" ps";
		}
		return taus;
	}
}
