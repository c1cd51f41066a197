/*
 * Builds a SQL where clause as a binary tree of segments. Value leaves hold raw text; expression
 * nodes join a left and a right child with an operator string; empty nodes stand for no condition.
 * The comparison factories make a node whose left leaf is the key and whose right leaf is the
 * value, and and/or/append join existing trees under a new node. No segment changes after
 * construction. toString walks the tree recursively, and toWherePart adds " where " in front
 * unless the root is empty.
 */
package com.torbedor.ting.base.data.autosql;

public class WhereSegment {

	/* 表达式类型：空、值、表达式 */
	private int type;
	/* 表达式左边 */
	private WhereSegment left;
	/* 表达式右边 */
	private WhereSegment right;
	/* 表达式 */
	private String expression;
	/* 值 */
	private String pureValue;
	
	public static WhereSegment empty()
	{
		// An empty segment has no children. toString renders it as "", and a node joining it
		// renders only its other side.
		return new WhereSegment(null, null, null, Type.Empty);
	}
	
	public static WhereSegment valueOf(String value)
	{
		return new WhereSegment(value);
	}
	
	public static WhereSegment moreThan(String key, String value)
	{
		// Both key and value go in as written, with no quoting. For example, moreThan("age", "3")
		// renders as " age>3 ".
		return new WhereSegment(new WhereSegment(key), new WhereSegment(value), Expression.moreThan, Type.Expression);
	}
	
	public static WhereSegment moreThanEqual(String key, String value)
	{
		return new WhereSegment(new WhereSegment(key), new WhereSegment(value), Expression.moreThanEqual, Type.Expression);
	}
	
	public static WhereSegment moreThanEqual(String key, long value)
	{
		return new WhereSegment(new WhereSegment(key), new WhereSegment(String.valueOf(value)), Expression.moreThanEqual, Type.Expression);
	}
	
	public static WhereSegment lessThanEqual(String key, long value)
	{
		return new WhereSegment(new WhereSegment(key), new WhereSegment(String.valueOf(value)), Expression.lessThanEqual, Type.Expression);
	}
	
	public static WhereSegment lessThan(String key, long value)
	{
		return new WhereSegment(new WhereSegment(key), new WhereSegment(String.valueOf(value)), Expression.lessThan, Type.Expression);
	}
	
	public static WhereSegment equals(String key, String value)
	{
		// The value is quoted and any inner apostrophe is doubled. For example, equals("title",
		// "it's") renders as " title='it''s' ".
		return new WhereSegment(new WhereSegment(key), new WhereSegment(quote(value)), Expression.equals, Type.Expression);
	}
	
	private static String quote(String value)
	{
		// String.valueOf turns a null value into the text "null", so a null renders as the quoted
		// literal 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	public static WhereSegment equals(String key, long value)
	{
		return new WhereSegment(new WhereSegment(key), new WhereSegment(String.valueOf(value)), Expression.equals, Type.Expression);
	}
	
	public static WhereSegment notEquals(String key, long value) {
		return new WhereSegment(new WhereSegment(key), new WhereSegment(String.valueOf(value)), Expression.notEquals, Type.Expression);
	}
	
	/**
	 * Unlike the instance and(), this static form takes any two children without checking whether
	 * either one is a value leaf.
	 */
	public static WhereSegment and(WhereSegment left, WhereSegment right)
	{
		return new WhereSegment(left, right, Expression.and, Type.Expression);
	}
	
	public static WhereSegment or(WhereSegment left, WhereSegment right)
	{
		return new WhereSegment(left, right, Expression.or, Type.Expression);
	}
	
	/**
	 * Leaf constructor: left, right and expression stay null, and toString returns pureValue
	 * directly.
	 */
	private WhereSegment(String value)
	{
		pureValue = value;
		type = Type.Value;
	}
	
	private WhereSegment(WhereSegment left, WhereSegment right, String expression, int type)
	{
		this.left = left;
		this.right = right;
		this.expression = expression;
		this.type = type;
	}
	
	/**
	 * Joins this node and the argument under any operator string. Neither side may be a value
	 * leaf; an empty node or an expression node is accepted. The result is a new node with this
	 * node on the left.
	 */
	public WhereSegment append(WhereSegment whereSegment, String expression)
	{
		if (Type.Value == type)
		{
			throw new SdfRuntimeException("value where segment couldn't be appended!..." + toString());
		}
		
		if (Type.Value == whereSegment.type)
		{
			throw new SdfRuntimeException("value where segment couldn't be appended!..." + whereSegment.toString());
		}
		
		return new WhereSegment(this, whereSegment, expression, Type.Expression);
	}
	
	public WhereSegment and(WhereSegment whereSegment)
	{
		if (Type.Value == type)
		{
			throw new SdfRuntimeException("value where segment couldn't be and!..." + toString());
		}
		
		if (Type.Value == whereSegment.type)
		{
			throw new SdfRuntimeException("value where segment couldn't be and!..." + whereSegment.toString());
		}
		
		return new WhereSegment(this, whereSegment, Expression.and, Type.Expression);
	}
	
	public WhereSegment or(WhereSegment whereSegment)
	{
		if (Type.Value == type)
		{
			throw new SdfRuntimeException("value where segment couldn't be or!..." + toString());
		}
		
		if (Type.Value == whereSegment.type)
		{
			throw new SdfRuntimeException("value where segment couldn't be or!..." + whereSegment.toString());
		}
		
		return new WhereSegment(this, whereSegment, Expression.or, Type.Expression);
	}
	
	public String getExpression()
	{
		return expression;
	}
	
	@Override
	public String toString()
	{
		// Empty renders as "". An expression node with one empty child renders as just the other
		// child, so empty().and(x) gives the same text as x. When both children are empty, the
		// node renders as "".
		if (Type.Empty == type)
		{
			return "";
		}
		if (Type.Expression == type && Type.Empty == left.type)
		{
			return right.toString();
		}
		if (Type.Expression == type && Type.Empty == right.type)
		{
			return left.toString();
		}
		// The operator strings carry no spaces, so the children's padding keeps words like "and"
		// apart from their operands. For example, equals("a",1).and(equals("b",2)) gives "  a=1
		// and b=2  ".
		return Type.Value == type ? pureValue : " " + left.toString() + expression + right.toString() + " ";
	}
	
	public String toWherePart()
	{
		// An empty segment gives no where clause.
		return Type.Empty == type ? "" : " where " + toString();
	}
	
	/**
	 * These operator strings are placed between the two children exactly as they are.
	 */
	public class Expression 
	{
		public static final String moreThan = ">";
		public static final String moreThanEqual = ">=";
		public static final String lessThan = "<";
		public static final String lessThanEqual = "<=";
		public static final String equals = "=";
		public static final String notEquals = "<>";
		public static final String and = "and";
		public static final String or = "or";
	}
	
	/**
	 * The three node kinds stored in type. toString and the join checks branch on this value.
	 */
	class Type
	{
		public static final int Expression = 0;
		public static final int Value = 1;
		public static final int Empty = 2;
	}
}
