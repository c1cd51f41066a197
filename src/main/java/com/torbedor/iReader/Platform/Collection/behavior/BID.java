package com.torbedor.iReader.Platform.Collection.behavior;

/** 用户行为编号 */
public final class BID {
	/** 行为事件 TAG 名称 */
	public static final String TAG_TAG = "tag";
	/** 行为编号 */
	public static final String TAG_BI = "bi";
	/** 行为页码 */
	public static final String TAG_POS = "pos";
	/** 用户点击的顺位 */
	public static final String TAG_NUM = "num";
	/** 选择 */
	public static final String TAG_CHOICE = "choice";
	/** btn_time 行为持续时间 */
	public static final String TAG_TIME = "time";
	/** 当前动作所在的层 */
	public static final String TAG_PALCE = "palce";
	/** show or view */
	public static final String TAG_OV = "ov";
	/** 记录点击的按钮标识 */
	public static final String TAG_BID = "bid";

	/** btn_time 行为方法 */
	public static final String TAG_WAY = "way";
	/** btn_open 打开书名 */
	public static final String TAG_BOOK_NAME = "bookname";
	/** 当前平台标识 */
	public static final String TAG_PRODUCT_NAME = "product_name";
	/** btn_type 动作方式 */
	public static final String TAG_TYPE = "type";
	// ///////////////////////////////////////////////////////////////////////////////
	// ID 编号
	// ///////////////////////////////////////////////////////////////////////////////
	/** btn 进入阅读器 */
	public static final String ID_NO_LIST = "no_list";
	/** btn 聊天模块使用的时间 */
	public static final String ID_NO_BID_TIME = "no_bid_time";
	/** btn 下一章 */
	public static final String ID_NO_NEXT = "no_next";

	/** btn 编辑完成 */
	public static final String ID_NO_OFF = "no_off";
	/** onPacketEnd 优酷 */
	public static final String ID_NO_BEPA = "no_bepa";

	/** btn 右边资源栏 更多 */
	public static final String ID_SD_SETTING = "sd_setting";
	/** btn 日夜间切换 */
	public static final String ID_SD_NIGHT = "sd_night";
	/** btn 剩余流量 */
	public static final String ID_SD_SET_FLOW = "sd_set_flow";
	/** btn 关于 */
	public static final String ID_SD_SET_ABOUT = "sd_set_about";
	/** btn 清理 */
	public static final String ID_SD_SET_CLEAR = "sd_set_clear";
	/** btn 用户反馈 */
	public static final String ID_SD_SET_WIRE = "sd_set_wire";
	/** btn 下载通知栏 */
	public static final String ID_SD_SET_BARCONT = "sd_set_barcont";
	/** btn 阅读模式 */
	public static final String ID_SD_SET_DPOS = "sd_set_dpos";
	/** btn 语音自动续播 */
	public static final String ID_SD_SET_AUTRES = "sd_set_autres";
	/** btn 连续翻页 */
	public static final String ID_SD_SET_CONTP = "sd_set_contP";
	/** btn 判断消息反馈是否发送成功 */
	public static final String ID_SD_FEEDBACK_SUC = "sd_feedback_suc";
	/** btn 自动夜间 */
	public static final String ID_SD_SET_AUTOUT = "sd_set_autout";
	/** btn 自动飞行 */
	public static final String ID_SD_SET_AUTFLY = "sd_set_autfly";

	/** btn 点击进入下载 */
	public static final String ID_DE_TIME = "de_time";
	/** btn 下载 */
	public static final String ID_DE_DOWNLOAD = "de_download";
	/** btn 添加下载 */
	public static final String ID_DE_ADD = "de_add";

	/** btn 全部暂停 */
	public static final String ID_DE_PAUSE = "de_pause";
	/** btn 全部下载 */
	public static final String ID_DE_PLAY = "de_play";

	/** btn 编辑 */
	public static final String ID_DE_SET = "de_set";
	/** btn 删除 */
	public static final String ID_DE_DOWN_CHOICE = "de_down_choice";
	/** btn 删除 */
	public static final String ID_DE_BADOWN_CHOISE = "de_badown_choice";
	/** btn 完成 */
	public static final String ID_DE_BADOWN_DONE = "de_badown_done";
	/** btn 判断是否推荐成功_type(tag)【分类推荐，书籍推荐】 */
	public static final String ID_DE_RECO = "de_reco";
	/** btn 判断添加下载是否成功 true表示成功_false表示失败 */
	public static final String ID_DE_RECO_TYPE = "de_reco_type";
	/** btn 判断编辑是否成功 true表示成功_false表示失败(tag)【删除 的状态，添加书籍状态】 */
	public static final String ID_DE_CHOICE_TYPE = "de_choice_type";

	/** btn 全部错误下载 */
	public static final String ID_DE_BADOWNLOAD = "de_badownload";

	/** btn 选择 */
	public static final String ID_DE_CHOICE = "de_choice";
	/** act 不能下载书籍id */
	public static final String ID_DE_ERROR = "de_error";

	/** btn 主页sidebar */
	public static final String ID_BS_SIDEBAR = "bs_sidebar";
	/** btn 侧边阅读 */
	public static final String ID_BS_OPEN_BOOK = "bs_open_book";

	/** btn 网络书城 */
	public static final String ID_BS_BOOKSTORE = "bs_bookstore";
	/** btn 进入编辑 */
	public static final String ID_BS_PREDIT = "bs_predit";
	/** btn 全选 */
	public static final String ID_BS_PED_ALL = "bs_ped_all";
	/** btn 删除 */
	public static final String ID_BS_PED_DELETE = "bs_ped_delete";

	/** btn 完成 */
	public static final String ID_BS_PED_DONE = "bs_ped_done";

	/** 点击某书 */
	public static final String ID_WI_ENTER = "wi_enter";

	/** 选择了某个小组件样式 */
	public static final String ID_WI_CHOICE = "wi_choice";

	/** 打开banner */
	public static final String ID_WI_PLAY = "wi_play";

	/** btn 进入侧边栏个人中心 */
	public static final String ID_SB_PER = "sb_per";
	/** btn 左边资源栏 下载管理 */
	public static final String ID_SB_DLMANAGER = "sb_dlmanager";
	/** btn 右边资源栏 下载管理 完成 */
	public static final String ID_SD_DLM_DELETE = "sd_dlm_delete";
	/** btn 右边资源栏 下载管理 暂停全部 进行中 已完成(category) */
	public static final String ID_SD_DLM_PMAN = "sd_dlm_pman";
	/** btn 右边资源栏 下载管理 暂停全部 按钮(alldown,allpause,allerror) */
	public static final String ID_SD_DLM_ALLDE = "sd_dlm_allde";
	/** btn 右边资源栏 下载管理 更多 进行中 已完成(typetag) */
	public static final String ID_SB_DLM_MORE = "sd_dlm_more";
	/** btn 右边资源栏 下载管理 全部下载 */
	public static final String ID_SD_DLM_ABLLBI = "sd_dlm_allbi";
	/** btn 右边资源栏 下载管理 全部暂停 */
	public static final String ID_SD_DLM_ALLPA = "sd_dlm_allpa";

	/** btn 右边栏 进入意见界面 1 留言，2 意见反馈 */
	public static final String ID_SD_FEEDBACK = "sd_feedback";
	
	/** btn 本地书籍 */
	public static final String ID_SD_LOCAL = "sd_local";
	/** btn 本地书籍管理 */
	public static final String ID_SD_LOCAL_MANUAL = "sd_local_manual";
	/** btn 本地书籍属性 */
	public static final String ID_SD_LOCAL_DELE = "sd_local_dele";
	/** btn 全选 */
	public static final String ID_SD_LOCAL_ALL = "sd_local_all";
	/** btn 本地书籍文件夹管理 */
	public static final String ID_SD_LOCAL_MAN_MORE = "sd_local_man_more";
	/** btn 本地编辑全选 */
	public static final String ID_SD_LOCAL_MAN_ALL = "sd_local_man_all";
	/** btn 本地管理删除 */
	public static final String ID_SD_LOCAL_MAN_PMAN = "sd_local_man_pman";
	/** btn 含子文件夹 */
	public static final String ID_SD_LOCAL_MAN_ALLDE = "sd_local_man_allde";
	/** btn 本地文件夹删除  和 书籍类型_文件夹个数 */
	public static final String ID_SD_LOCAL_MAN_ALLDE_DIR = "sd_local_man_allde_dir";
	/** btn 本地文件删除  和 书籍类型_文件个数 */
	public static final String ID_SD_LOCAL_MAN_ALLDE_FILE = "sd_local_man_allde_file";
	/** btn 取消 */
	public static final String ID_SD_LOCAL_MAN_MOCURDO = "sd_local_man_mocurdo";
	/** btn 重命名 */
	public static final String ID_SD_LOCAL_MAN_MOPMEM = "sd_local_man_mopmem";
	/** btn 返回 */
	public static final String ID_SD_LOCAL_MAN_BACK = "sd_local_man_back";
	/** btn 删除 */
	public static final String ID_SD_LOCAL_MAN_MOSD = "sd_local_man_mosd";
	/** btn 全选 */
	public static final String ID_SD_LOCAL_MAN_MOALLDE = "sd_local_man_moallde";
	/** btn 进入本地书籍 */
	public static final String ID_SD_LOCAL_PMAN = "sd_local_pman";
	/** btn 添加书籍 */
	public static final String ID_SD_LOCAL_ADD = "sd_local_add";
	/** btn 撤销 */
	public static final String ID_SD_LOCAL_CANCEL = "sd_local_cancel";
	/** btn 确认删除 位点开需要删除的文件夹 文件 */
	public static final String ID_SD_LOCAL_ALLDE_DIR = "sd_local_allde_dir";
	/** btn 确认删除 文件夹个数 txt_进入子文件夹的显示 */
	public static final String ID_SD_LOCAL_ALLDE_FILE = "sd_local_allde_file";
	/** btn 确认删除 */
	public static final String ID_SD_LOCAL_ALLDE = "sd_local_allde";

	
	// ///////////////////////////////////////////////////////////////////////////////
	// 行为内容
	// ///////////////////////////////////////////////////////////////////////////////
	// -----------------服务器对数据解析时用到的名称-----------------

	/** 时间行为 */
	public static final String TAG_VALUE_SDE = "sde";
	/** 应用启动关闭 */
	public static final String TAG_VALUE_SB = "sb";
	/** 书流行为 */
	public static final String TAG_VALUE_SC = "sc";
	/** 电子书行为 */
	public static final String TAG_VALUE_SL = "sl";
	/** 统计启停分销包 */
	public static final String TAG_VALUE_PL = "pl";
	/** 统计主题包 */
	public static final String TAG_VALUE_TH = "th";
	/** 统计广告包 */
	public static final String TAG_VALUE_AN = "an";
	/** 版本更新 */
	public static final String TAG_VALUE_UP = "up";
	/** 启动页面 */
	public static final String TAG_VALUE_SI = "si";
	/** 其他统计点 */
	public static final String TAG_VALUE_SD = "sd";
	/** 用户信息行为 */
	public static final String TAG_VALUE_NA = "na";
	/** 通知 */
	public static final String TAG_VALUE_NI = "ni";
	/** 消息行为 */
	public static final String TAG_VALUE_MO = "mo";
	/**
	 * Every field here is a plain string constant, and BEvent passes an ID through unchanged. Case
	 * and spelling are part of the value, so "QQ", "Qzone", "palce" and "sd_set_contP" differ from
	 * any other spelling. ID_SOFT_CLOSE is the ID that BEvent.eventClose pushes.
	 */
	public static final String TAG_VALUE_AU = "au";

	/** 分享 */
	public static final String ID_SHARE = "share";

	/** 错误异常 */
	public static final String TAG_VALUE_DE = "de";
	/** 电信彩信 */
	public static final String TAG_VALUE_DO = "do";
	/** 移动彩信 */
	public static final String TAG_VALUE_WO = "wo";
	/** 打开 */
	public static final String TAG_VALUE_ON = "on";
	/** 退出 */
	public static final String TAG_VALUE_OFF = "off";

	/** wechat */
	public static final String TAG_VALUE_WECHAT = "wechat";
	/** wech */
	public static final String TAG_VALUE_WECH = "wech";
	/** QQ */
	public static final String TAG_VALUE_QQ = "QQ";
	/** Qzone */
	public static final String TAG_VALUE_QZONE = "Qzone";
	/** 腾讯微博 */
	public static final String TAG_VALUE_TEN = "ten";
	/** sina */
	public static final String TAG_VALUE_SINA = "sina";

	/** 应用开启 */
	public static final String ID_SOFT_OPEN = "open";
	/** 应用关闭 */
	public static final String ID_SOFT_CLOSE = "close";

	/**
	 * All fields are public static final String constants, so javac copies their values into every
	 * class that reads them. After changing one, rebuild the callers as well, or they keep the old
	 * string.
	 */
	public static final String TAG_VALUE_HQ = "hq";
	public static final String TAG_VALUE_TW = "tw";
	public static final String TAG_VALUE_PR = "pr";
	
}
