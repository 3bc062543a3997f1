package com.fenrilix.mathutils;

/**
 * FFT is a class that allows calculating the frequency spectrum of arrays of 
 * discrete time samples
 * <p>
 * The main components of this class are two arrays of real numbers:  spectraReal and 
 * spectraImag.  These will have the real and imaginary components of the 
 * spectra of the discrete time array used in the calculate() method.  For
 * a given index i, the frequency of that bin occurs at i * sampRateHz/FftSize.
 * For the case where the discrete time input has real numbers (IE the imaginary
 * part is assumed to be all 0), the spectra will be symmetric, so only half of 
 * the spectra data need be transmitted.
 * </p>
 */
public class Fft {
	/**
	 * frequency[] has the frequency in Hz of the fft output.  The first element
	 * will have 0 Hz (DC) and the last will have the Nyquist frequency ((1/2) of the 
	 * sampling rate). 
	 */
	private int numSamples, permute[];
	private double Real[], Imag[], Sines[], sampleRateHz;
	public int power;
	public double spectraReal[], spectraImag[], frequency[], window[], windowScale;
	private String windowType;

	/**
	 * Contruct a new fft instance.  The samples are assumed to have come in at 
	 * 1/rateHz intervals.
	 * 
	 * @param rateHz The sampling rate of the signal, given in Hertz.
	 * @param nsamples The number of discrete samples to take fft of.  It must be a power of 2!
	 */
	public Fft(double rateHz, int nsamples) throws Exception {
		// nsamples must be a power of 2; otherwise the check below throws. For example, 1024 gives
		// power 10.
		numSamples = nsamples;
		/* Calculate the number of points */
		power = (int) (Math.log(numSamples) / Math.log(2));

		/* Make sure it is a power of 2 */
		if (1 << power != numSamples)
			throw new Exception("Error: fft must be a power of 2");

		/* Pre-compute the sine values */
		Sines = new double[numSamples];
		for (int i = 0; i < Sines.length; i++) {
			// One full sine period over numSamples points. runfft reads both sine and cosine
			// twiddles from this single table.
			Sines[i] = Math.sin(i * 2 * Math.PI / Sines.length);
		}

		Real = new double[numSamples]; /* The real part      */
		Imag = new double[numSamples]; /* The imaginary part */
		spectraReal = new double[numSamples]; /* The real part of fft output     */
		spectraImag = new double[numSamples]; /* The imaginary part of fft output  */
		permute = new int[numSamples]; /* storage for permutation of data */
		/* Calculate the permutation */
		for(int i=0; i < numSamples; i++) {
			// Bit-reverses i over power bits. For N=8, 1 (001) maps to 4 (100) and 3 (011) maps to
			// 6 (110).
			int j = 0;
			/* Do the bit reversal */
			for(int k=0; k < power; k++) 
				if((i & (1 << k)) != 0) j |= 1 << (power-1-k);
			permute[i] = j;
		}
		// Holds only N/2 entries, bins 0 to N/2-1. For fs 1000 and N 1024 that is 0 to 499.02 Hz
		// in 0.9765625 Hz steps.
		frequency = new double[numSamples/2];
		// Must run after frequency is allocated, since it fills that array.
		setSampleRateHz(rateHz);
		// Every window setter scales its weights to sum to windowScale*N = sqrt(2). A real sine of
		// amplitude A centred on a bin then reads A/sqrt(2), its RMS value.
		windowScale = Math.sqrt(2)/numSamples;
	}
	
	public void setSampleRateHz(double fsr_Hz) {
		sampleRateHz = fsr_Hz;
		/* Calculate the frequency points - DC is in location 0 */
		for (int i = 0; i < numSamples/2; i++) {
			frequency[i] = sampleRateHz*i/numSamples;
		}
	}
	
	public Fft(Fft old) throws Exception {
		// old must already have a window type set. A null type makes setWindow throw on
		// toLowerCase.
		this(old.getSampleRateHz(), old.numSamples);
		this.setWindow(old.getWindowType());
	}
	/**
	 * Calculate the spectra of both real and imaginary numbers, storing in the
	 * spectraReal and spectraImag arrays.  If you are fetching a signal directly
	 * from a timeseries FT that was calculated from real data, I recommend saving
	 * the full size of the spectra so you can generate the inverse dft.  Otherwise,
	 * you can save half of the spectra.  The frequency array has the  
	 * frequency of spectraReal[i] and spectraImag[i] at frequency[i]. 
	 */
	
	public void calculate(double rdata[], double idata[]) {

		// Both inputs must hold at least N samples; entries beyond N are ignored.
		transformSetup(rdata, idata);
		runfft();
	}

	/**
	 * Calculate the fft of an array of real numbers.  At the end of the 
	 * call, the spectraReal and spectraImag arrays will have updated data.
	 * 
	 * @param rdata  The discrete time series to calculate the fft of.
	 */
	public void calculate(double rdata[]) {

		transformSetup(rdata);
		runfft();
	}


	/**
	 * Transforms Real/Imag in place over power passes. The input is in natural order and the
	 * result is in bit-reversed order, so the final loop reorders it through permute.
	 */
	private void runfft() {
		int i, i0, j, k, n, size;
		double t1, w;
		
		/* Calculate the FFT */
		n = 1;       /* number of butterfly groups in this pass */
		// The first pass pairs element k with k+N/2. Each later pass halves the span and doubles
		// the group count.
		size = numSamples/2; /* offset 1st element to last 1/2 of array */
		for(i = 0; i < power; i++) {
			i0 = 0;       /* start at 1st element of array */
			for (j = 0; j < n; j++) {

				/* Calculate the "W" index */
				k = permute[i0/size];
				/* Shift by a quarter period to read the cosine from the sine table */
				k += (Real.length >> 2 );
				// Adding N/4 and wrapping gives cos from the sine table. For N=1024, index 0
				// becomes 256 and sin(pi/2) = 1.
				k = k % Real.length;
				/* Calculate the real part of the "W" operand. */
				t1 = Sines[k];
				/* Calculate the imaginary part from the sine table. */
				w = -Sines[permute[i0/size]];
				/* Perform the "butterflies" */
				for(k=i0; k < i0+size; k++) {
					double Ak,Bk,BkW,BkWi;
					Ak = Real[k];
					Bk = Real[k+size];
					BkW = t1*Bk - w*Imag[k+size];
					BkWi = w*Bk + t1*Imag[k+size];
					Real[k] = Ak + BkW;
					Real[k+size] = Ak - BkW;
					Ak = Imag[k];
					Imag[k]      = Ak + BkWi;
					Imag[k+size] = Ak - BkWi;
				}
				// Skips over both halves of the group just processed.
				i0 += (size << 1);
			}
			size = size >> 1;
			n = n << 1;
		}
		// Reads the buffers through permute to undo the bit-reversed order.
		for (i = 0; i < spectraReal.length; i++) {
			k = permute[i];
			spectraReal[i] = Real[k];
			spectraImag[i] = Imag[k];
		}
	}

	private void transformSetup(double[] data) {
		// With no window set, a uniform window is installed on first use.
		if (window == null) {
			setUniformWindow();
		}
		for (int i = 0; i<window.length; i++) {
			Real[i] = window[i]*data[i];
			// Zeroed on every call because Imag still holds the previous transform's output.
			Imag[i] = 0;
  	  
		}  
	}

	private void transformSetup(double[] rdata, double[] idata) {
		if(window == null) {
			setUniformWindow();
		}    	
		for (int i = 0; i<window.length; i++) {
			Real[i] = window[i]*rdata[i];
			Imag[i] = window[i]*idata[i];
		}  
	}

	/**
	 * Multiplies in place and needs a window to exist already.
	 */
	public void scaleWindow(double scale) { 
		for (int i = 0; i<window.length; i++) {
			window[i] *= scale;
		}  
	}
	
	/************************************************************************
	 *  getters                                                             *
	 ************************************************************************ 
	 */
	public String getWindowType() {return windowType;}
	
	public double getSampleRateHz() {return sampleRateHz;}
	
	public double getBinWidthHz( ) {
		return getSampleRateHz() / numSamples;
	}
	
	public int getFftSize() {return numSamples;}
	
	/************************************************************************
	 *  Window Setters set up the window to be used                         *
	 ************************************************************************ 
	 */
	public void setUniformWindow() {
		double total = 0.0;
		window = new double[numSamples];
		for (int i = 0; i<window.length; i++) {
			window[i] = 1.0;
			total += window[i];
		}
		double winScale = windowScale*window.length/total;
		scaleWindow(winScale); 
		windowType = "Uniform";
	}

	public void setTriangleWindow() {
		window = new double[numSamples];
		// With midpoint (N-1)/2 the weights fall to 0 at both ends and reach 1 at the centre.
		double midpoint = .5*(numSamples - 1.0);
		double total = 0.0;
		for (int i = 0; i<window.length; i++) {
			double f = (1 - Math.abs((i-midpoint)/midpoint));
			window[i] = f;
			total += f;
		}
		double winScale = windowScale*window.length/total;
		scaleWindow(winScale);
		windowType = "Triangle";
	}

	public void setCosXWindow(double x) {
		window = new double[numSamples];
		double midpoint = .5*(numSamples - 1.0);
		double total = 0.0;
		for (int i = 0; i<window.length; i++) {
			// The cosine runs from 0 at the ends to 1 at the centre before being raised to the
			// power x.
			double f = Math.cos(Math.PI*(i-midpoint)/(2*midpoint));
			f = Math.pow(f, x); 
			window[i] = f;
			total += f;
		}
		double winScale = windowScale*window.length/total;
		scaleWindow(winScale);
		windowType = "Cos(" + x + ")";
	}

	public void setHannWindow() {
		setCosXWindow(2.0);
		// Set after setCosXWindow, which would otherwise leave the label "Cos(2.0)".
		windowType = "Hann";
	}

	public void setHammingWindow() {
		window = new double[numSamples];
		double midpoint = .5*(numSamples - 1.0);
		double total = 0.0;
		for (int i = 0; i<window.length; i++) {
			// 25/46 - 21/46*cos(2*pi*i/(N-1)): about 0.54 - 0.46*cos, with endpoints at 4/46.
			double f = 25./46. - 21./46.*Math.cos(Math.PI*i/midpoint);
			window[i] = f;
			total += f;
		}
		double winScale = windowScale*window.length/total;
		scaleWindow(winScale);
		windowType = "Hamming";
	}

	public void setBlackmanWindow() {
		window = new double[numSamples];
		double midpoint = .5*(numSamples - 1.0);
		double total = 0.0;
		for (int i = 0; i<window.length; i++) {
			// cos(pi*i/midpoint) equals cos(2*pi*i/(N-1)). The endpoints come out at 0.42 - 0.5 +
			// 0.08 = 0.
			double f = 0.42
					   -  .5*Math.cos(Math.PI*i/midpoint)
					   +  0.08*Math.cos(2.0*Math.PI*i/midpoint);
			window[i] = f;
			total += f;
		}
		double winScale = windowScale*window.length/total;
		scaleWindow(winScale);
		windowType = "Blackman";
	}

	public void setExactBlackmanWindow() {
		window = new double[numSamples];
		double midpoint = .5*(numSamples - 1.0);
		double total = 0.0;
		double a0 = 0.4265907136715391;
		double a1 = 0.4965606190885641;
		double a2 = 0.07684866723989682;
		for (int i = 0; i<window.length; i++) {
			double f = a0 
					   -  a1*Math.cos(Math.PI*i/midpoint)
					   +  a2*Math.cos(2.0*Math.PI*i/midpoint);
			window[i] = f;
			total += f;
		}
		double winScale = windowScale*window.length/total;
		scaleWindow(winScale);
		windowType = "Exact Blackman";
	}

	public void setWelchWindow() {
		window = new double[numSamples];
		double midpoint = .5*(numSamples - 1.0);
		double total = 0.0;
		for (int i = 0; i<window.length; i++) {
			// Dividing by (N+1)/2 rather than the midpoint keeps the endpoints above 0. For N=1024
			// the end weight is about 0.0039.
			double f = (i-midpoint)/(.5*(numSamples + 1.0));
			f = (1.0 - f*f);
			window[i] = f;
			total += f;
		}
		double winScale = windowScale*window.length/total;
		scaleWindow(winScale);
		windowType = "Welch";
	}

	public void setWindow(String windowType) {
		// Matching is by lower-case prefix with spaces dropped, so "Hanning" selects Hann and the
		// label "Exact Blackman" selects Exact Blackman. The parameter hides the field; the called
		// setter stores the label.
		windowType = windowType.toLowerCase().replace(" ", "");
		// "none" keeps whatever window is already set, including none.
		if(windowType.startsWith("none")) return;
		if(windowType.startsWith("uniform")) {
			setUniformWindow();
		} else if(windowType.startsWith("hann")) {
			setHannWindow();			
		} else if(windowType.startsWith("hamm")) {
			setHammingWindow();			
		} else if(windowType.startsWith("exactblack")) {
			setExactBlackmanWindow();			
		} else if(windowType.startsWith("black")) {
			setBlackmanWindow();			
		} else if(windowType.startsWith("welch")) {
			setWelchWindow();			
		} else if(windowType.startsWith("tri")) {
			setTriangleWindow();			
		} else if(windowType.startsWith("cos(")) {
			// The label of setCosXWindow, e.g. "Cos(3.0)", so that a copy keeps that window.
			setCosXWindow(Double.parseDouble(windowType.substring(4, windowType.length() - 1)));
		} else {
			// Any unmatched name selects the uniform window.
			setUniformWindow();
		}
	}
	
	/**
	 * dBMagAt() returns the magnitude of the fft spectrum (spectraReal and spectraImag arrays)
	 * at frequency bin i in dB (10*log10.)
	 * 
	 * @param i The bin number to get dB mag of.
	 * @return The dB magnitude of the bin number.
	 * 
	 * 
	 */

	public double dBMagAt(int i) {
		// This is 10*log10 of the squared magnitude. An all-zero bin returns negative infinity.
		return 10.0 * Math.log(spectraReal[i]*spectraReal[i] + 
				         spectraImag[i]*spectraImag[i])/Math.log(10.0);
	}
	/**
	 * magAt() returns the magnitude of the fft spectrum (spectraReal and spectraImag arrays)
	 * at frequency bin i.
	 * 
	 * @param i The bin number to get magnitude of.
	 * @return The magnitude of the bin number.
	 *  
	 */

	public double magAt(int i) {
		return Math.sqrt(spectraReal[i]*spectraReal[i] + 
		         spectraImag[i]*spectraImag[i]);
	}

	/**
	 * degPhaseAt() returns the phase of the fft spectrum (spectraReal and spectraImag arrays)
	 * at frequency bin i in degrees.
	 * 
	 * @param i The bin number to get phase  of.
	 * @return The phase in degrees of the bin number.
	 * 
	 * 
	 */

	public double degPhaseAt(int i) {
		return 180.0/Math.PI * radPhaseAt(i);
	}

	/**
	 * radPhaseAt() returns the phase of the fft spectrum (spectraReal and spectraImag arrays)
	 * at frequency bin i in radians.
	 * 
	 * @param i The bin number to get phase  of.
	 * @return The phase in radians of the bin number.
	 *  
	 */

	public double radPhaseAt(int i) {
		// The result lies in -pi to pi.
		return Math.atan2(spectraImag[i], spectraReal[i]);

	}

	/**
	 * getMag() returns a reference to an array with the magnitude in it.  Since
	 * this is the magnitude, it's assumed that the input was purely real, and thus
	 * the return array will only hold the first 1/2 of the magnitude.  If we didn't
	 * do this, then the output will represent the -*+ frequency pairs, a product 
	 * of the sampling process only that tells you nothing about the signal.  
	 * 
	 * @return mag array reference.
	 *  
	 */

	public double[] getMag( ) {
		// Only the first N/2 bins, DC up to one below N/2, are returned.
		double mag[] = new double[spectraImag.length/2];
		for (int i = 0; i < mag.length; i++) {
			mag[i] = Math.sqrt(spectraReal[i]*spectraReal[i] + 
         spectraImag[i]*spectraImag[i]);
		}
		return mag;
	}

	/************************************************************
	 *  main() is a simple test application for the FFT object  *
	 ************************************************************ */
	public static void main( String argv[] ) throws Exception {

		int nsamples = 1024;
		// At fs 1000 and N 1024 this tone sits exactly on bin 103 (103 * 0.9765625). The printed
		// bins 102 to 104 bracket it.
		double tone1Hz = 100.5859375;
		double fs = 1e3;
		/* Calculate the number of points */
		int power = (int) (Math.log(nsamples) / Math.log(2));
		// Rounds nsamples down to a power of 2 so the constructor accepts it.
		nsamples = 1 << power;

		double data[] = new double[nsamples];
		for (int i = 0; i < data.length; i++) {
			data[i] = Math.sin(2.0*Math.PI*i*tone1Hz/fs);

		}
		Fft m1 = new Fft(fs, nsamples);

		m1.setWindow("Uniform");
		System.out.println(m1.getWindowType() + " window");
		m1.calculate(data);
		for (int i=102; i<105; i++ ) {
			System.out.println("i: " + i + "  f: " + m1.frequency[i] +
			    	         "   Mag: " + m1.dBMagAt(i) +
			    	         "   Phase: " + m1.degPhaseAt(i));
		}

		// Matches the "hann" prefix, so the label prints as Hann.
		m1.setWindow("Hanning");
		System.out.println(m1.getWindowType() + " window");
		m1.calculate(data);
		for (int i=102; i<105; i++ ) {
			System.out.println("i: " + i + "  f: " + m1.frequency[i] +
			    	         "   Mag: " + m1.dBMagAt(i) +
			    	         "   Phase: " + m1.degPhaseAt(i));
		}
		
		m1.setWindow("Hamming");
		System.out.println(m1.getWindowType() + " window");
		m1.calculate(data);
		for (int i=102; i<105; i++ ) {
			System.out.println("i: " + i + "  f: " + m1.frequency[i] +
			    	         "   Mag: " + m1.dBMagAt(i) +
			    	         "   Phase: " + m1.degPhaseAt(i));
		}
		
		m1.setWindow("ExactBlackman");
		System.out.println(m1.getWindowType() + " window");
		m1.calculate(data);
		for (int i=102; i<105; i++ ) {
			System.out.println("i: " + i + "  f: " + m1.frequency[i] +
			    	         "   Mag: " + m1.dBMagAt(i) +
			    	         "   Phase: " + m1.degPhaseAt(i));
		}
		
		m1.setWindow("Blackman");
		System.out.println(m1.getWindowType() + " window");
		m1.calculate(data);
		for (int i=102; i<105; i++ ) {
			System.out.println("i: " + i + "  f: " + m1.frequency[i] +
			    	         "   Mag: " + m1.dBMagAt(i) +
			    	         "   Phase: " + m1.degPhaseAt(i));
		}
		
		m1.setWindow("Welch");
		System.out.println(m1.getWindowType() + " window");
		m1.calculate(data);
		for (int i=102; i<105; i++ ) {
			System.out.println("i: " + i + "  f: " + m1.frequency[i] +
			    	         "   Mag: " + m1.dBMagAt(i) +
			    	         "   Phase: " + m1.degPhaseAt(i));
		}
		
		m1.setWindow("Triangle");
		System.out.println(m1.getWindowType() + " window");
		m1.calculate(data);
		for (int i=102; i<105; i++ ) {
			System.out.println("i: " + i + "  f: " + m1.frequency[i] +
			    	         "   Mag: " + m1.dBMagAt(i) +
			    	         "   Phase: " + m1.degPhaseAt(i));
		}
		
		// Copies the rate, the size and the Triangle window via its label, but not the spectra.
		Fft m2 = new Fft(m1);
		System.out.println(m2.getWindowType() + " window");
		m2.calculate(data);
		for (int i=102; i<105; i++ ) {
			System.out.println("i: " + i + "  f: " + m2.frequency[i] +
					"   Mag: " + m1.dBMagAt(i) +
			    	         "   Phase: " + m2.degPhaseAt(i));
		}
	}    
}
