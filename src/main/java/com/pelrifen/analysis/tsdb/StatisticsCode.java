/*
 * Named statistic codes, from Observed through Derived, Rating and Other.
 */
package com.pelrifen.analysis.tsdb;

public enum StatisticsCode
{
	Observed,
	Average,
	Sum,
	Min,
	Max,
	Median,
	StdDev,
	Derived,
	Rating,
	Other
}
