/*
 * Mutable complex number in float precision. Every operation rewrites this object and returns
 * nothing, so a caller copies first, with the copy constructor or set, when the old value is still
 * needed. a() and b() read the real and imaginary parts, and setLerp blends two values in polar
 * form.
 */
package se.synenia.tts;


public class ComplexNumber {
	private float real;
	private float imaginary;
	
	public ComplexNumber() {
		real = 0;
		imaginary = 0;
	}
	
	public ComplexNumber(float real, float imaginary) {
		this.real = real;
		this.imaginary = imaginary;
	}
	
	/**
	 * Builds the unit-length point at the given angle in radians; 0 gives (1, 0).
	 */
	public ComplexNumber(float euler) {
		setEuler(euler);
	}

	public ComplexNumber(ComplexNumber toCopy) {
		real = toCopy.real;
		imaginary = toCopy.imaginary;
	}
	
	
	public float a() {
		return real;
	}
	
	public float b() {
		return imaginary;
	}
	
	public void set(float real, float imaginary) {
		this.real = real;
		this.imaginary = imaginary;
	}
	
	public void set(ComplexNumber toCopy) {
		real = toCopy.real;
		imaginary = toCopy.imaginary;
	}
	
	public void setEuler(float angle) {
		real = (float)(Math.cos(angle));
		imaginary = (float)(Math.sin(angle));
	}
	
	public void add(float real, float imaginary) {
		this.real += real;
		this.imaginary += imaginary;
	}
	
	public void add(ComplexNumber toAdd) {
		real += toAdd.real;
		imaginary += toAdd.imaginary;
	}
	
	public void sub(float real, float imaginary) {
		this.real -= real;
		this.imaginary -= imaginary;
	}
	
	public void sub(ComplexNumber toSub) {
		real -= toSub.real;
		imaginary -= toSub.imaginary;
	}
	
	/**
	 * Both new parts are computed before either field is written, since each needs the old values:
	 * (1 + 2i) times (3 + 4i) gives -5 + 10i.
	 */
	public void mul(float real, float imaginary) {
		// (a + bi)(c + di) = (ac - bd) + (bc + ad)i
		float newReal = this.real * real - this.imaginary * imaginary;
		float newImaginary = this.real * imaginary + this.imaginary * real;
		this.real = newReal;
		this.imaginary = newImaginary;
	}
	
	public void mul(ComplexNumber toMul) {
		// Copying the argument's parts first keeps z.mul(z) right when the argument is this
		// object.
		float otherReal = toMul.real;
		float otherImaginary = toMul.imaginary;
		// (a + bi)(c + di) = (ac - bd) + (bc + ad)i
		float newReal = real * otherReal - imaginary * otherImaginary;
		float newImaginary = real * otherImaginary + imaginary * otherReal;
		real = newReal;
		imaginary = newImaginary;
	}
	
	public void mul(float factor) {
		real *= factor;
		imaginary *= factor;
	}
	
	/**
	 * Blends radius and angle separately by factor, so 0 gives complex1 and 1 gives complex2, up
	 * to rounding. The angle from atan2 lies in -π..π and is blended linearly, so angles 3.0 and
	 * -3.0 at factor 0.5 give angle 0.
	 */
	public void setLerp(ComplexNumber complex1, ComplexNumber complex2, float factor) {
		double radius1 = Math.sqrt(complex1.real * complex1.real + complex1.imaginary * complex1.imaginary);
		double radius2 = Math.sqrt(complex2.real * complex2.real + complex2.imaginary * complex2.imaginary);
		double epsillon = 0.000000000000001;
		// If either value sits at the origin, the parts are blended directly instead: (0, 0) and
		// (2, 2) at 0.5 give (1, 1).
		if (Math.abs(radius1) < epsillon || Math.abs(radius2) < epsillon) {
			// Avoid returning NaN when a division by zero would occur.
			real = complex1.real * (1f - factor) + complex2.real * factor;
			imaginary = complex1.imaginary * (1f - factor) + complex2.imaginary * factor;
			return;
		}
		double angle1 = Math.atan2(complex1.imaginary, complex1.real);
		double angle2 = Math.atan2(complex2.imaginary, complex2.real);
		float newRadius = (float) (radius1 * (1f - factor) + radius2 * factor);
		float newAngle = (float) (angle1 * (1f - factor) + angle2 * factor);
		real = newRadius * (float) Math.cos(newAngle);
		imaginary = newRadius * (float) Math.sin(newAngle);
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Complex(").append(real).append(", ").append(imaginary).append("i)").toString();
	}
}
