/*
 * Builds the "order by" part of a SQL query from one field name and a direction. empty() is the
 * no-ordering value: its toOrderPart returns "".
 */
package com.torbedor.ting.base.data.autosql;

public class OrderSegment {

	private String field;
	private String order;
	
	public static OrderSegment empty()
	{
		return new OrderSegment(null, Order.empty);
	}
	
	public static OrderSegment desc(String field)
	{
		return new OrderSegment(field, Order.desc);
	}
	
	public static OrderSegment asc(String field)
	{
		return new OrderSegment(field, Order.asc);
	}
	
	public OrderSegment(String field, String order)
	{
		this.field = field;
		this.order = order;
	}
	
	@Override
	public String toString()
	{
		return " " + field + " " + order + " ";
	}
	
	public String toOrderPart()
	{
		// For asc("time") this returns " order by  time asc ". The double space comes from the
		// padding toString adds on each side.
		return Order.empty.equals(order) ? "" : " order by " + toString();
    }
	
	class Order
	{
		public static final String asc = "asc";
		public static final String desc = "desc";
		public static final String empty = "empty";
	}
}
