/*
 * Plain holder for a parsed push message; the two time fields hold millisecond values as strings.
 */
package com.torbedor.ting.modules.push;

public class PushObject
{
	public int	 id;
	public int	 push_type;
	public int	 act_type;
	public int	 prompt_type;
	public int	 show_type;
	public String name;
	public String desc;
	public String push_data;
	public String act_url;
	public String start_time;
	public String end_time;
}
