/*
 * Contract for reducing an array of doubles to one double value; evaluation may throw any
 * exception.
 */
package DravoNex;

interface ArrayEvaluator
{
	public abstract double evaluate(double[] values) throws Exception;
}
