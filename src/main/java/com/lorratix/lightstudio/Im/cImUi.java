/*
 * Holds the state of the UI settings screens: clock, light mode, program table, program display,
 * instant show and weather. The constructor runs each init method in turn, zeroing the arrays and
 * creating the nested objects. Two-dimensional light tables are indexed [did][week], which gives 6
 * by 7.
 */
package com.lorratix.lightstudio.Im;

public class cImUi {
	public static final byte SYNC_BY_PC		= 0;
	public static final byte SYNC_BY_MANUAL	= 1;

	//clock settings
	public byte		Clock_Mode;
	/**
	 * Indexed [did][i] as in init_ClockSettingMenu, so 6 entries of 3 values each.
	 */
	public int[][]	Clock_timeL0x = new int[6][3];
	public boolean Clock_Debug;
	public int[] Clock_DebugT = new int[3];

	//light mode settings
	public byte		Light_Mode;
	public byte		Light_MsPidSel;
	public byte		Light_MsWeekSel;
	/**
	 * The array starts with null slots, and init_LightModeSettingMenu fills each of the 7 with a
	 * new cImProgTime.
	 */
	public cImProgTime[] 	Light_MsStartTime = new cImProgTime[7];
	public byte		Light_SaDidSel;
	public byte		Light_SaWeekSel;
	public int[]		Light_Temperature = new int[6];
	public byte[][]	Light_Prog = new byte[6][7];
    public boolean[][] Light_SaProgModified = new boolean[6][7];
    public boolean[] Light_MsProgModified = new boolean[7];

	//program table
	public byte		ProgTbl_Pid;
	/**
	 * The program table and instant show arrays get no explicit init and keep the zeros set when
	 * they are allocated.
	 */
	public byte[]	ProgTbl_Mid = new byte[8];
	public byte[]	ProgTbl_RefMid = new byte[8];
	public byte[]	ProgTbl_RefCheck = new byte[8];
	public byte[]	ProgTbl_AllCh = new byte[8];
	public byte[]	ProgTbl_EditCh = new byte[8];

	public static final int PDISPLAY_CURRENT_SETTING = 0;
    public static final int PDISPLAY_PLAY = 1;
    /**
     * Values overlap: STOP and CURRENT_SETTING are both 0, and PLAY and ALL_IN are both 1.
     * init_ProgramDisplay uses CURRENT_SETTING for ProgDisp_Mode and STOP for ProgDisp_Prog.
     */
    public static final int PDISPLAY_STOP = 0;
    public static final int PDISPLAY_PAUSE = 2;
	public static final int PDISPLAY_ALL_IN = 1;
	public byte		ProgDisp_Mode;
	public byte		ProgDisp_Prog;
	public cImRunModeFast RunFastMode;
	
	public byte[]	InstantS_MaskModule = new byte[7];
	public byte[][] InstantS_ChValue = new byte[7][3];
	public byte		InstantS_SelNo;			
	
	public byte Weather_Mode;
	public byte Weather_Cloud;
	public int	Weather_Probability_Cloud;
	public int	Weather_Probability_Lightning;
	public int	Weather_CloudPeriod;
	
	
	/**
	 * RunFastMode and the Light_MsStartTime entries exist only after this constructor has run its
	 * init methods.
	 */
	public cImUi(){
		init_ClockSettingMenu();
		init_LightModeSettingMenu();
		init_ProgramTable();
		init_ProgramDisplay();
		init_InstantShow();
		init_WeatherMode();
	}
	
	private void init_ClockSettingMenu()
	{
		int did;
 		int i;
		for(did=0; did<6; did++)
		{
			for(i=0; i<3; i++)
			{
				Clock_timeL0x[did][i] = 0;
			}
		}
		for(i=0; i<3; i++){
			Clock_DebugT[i] = 0;
		}
		Clock_Debug = false;
	}
	private void init_LightModeSettingMenu(){
		for(int i=0; i<7; i++){
			Light_MsStartTime[i] = new cImProgTime();
			Light_MsStartTime[i].pid = 0;
			Light_MsStartTime[i].time.hour = 0;
			Light_MsStartTime[i].time.min = 0;
			Light_MsStartTime[i].time.sec = 0;
		}

		for(int did=0; did<6; did++){
			Light_Temperature[did] = 0;
			
			for(int week=0; week<7; week++){
                Light_Prog[did][week]			  = 0;
				Light_SaProgModified[did][week] = false;
			}
		}

		for(int week=0; week<7; week++)
		{
			Light_MsProgModified[week] = false;
		}
	}
	private void init_ProgramTable()
	{

	}
	
	private void init_ProgramDisplay()
	{
			ProgDisp_Mode 	= cImUi.PDISPLAY_CURRENT_SETTING;
			ProgDisp_Prog	= PDISPLAY_STOP;
			// RunFastMode is created here, so it is never null after construction.
			RunFastMode = new cImRunModeFast();
	}

	private void init_InstantShow()
	{

	}
	private void init_WeatherMode()
	{
		Weather_Mode					= 0;
		Weather_Cloud					= 0;
		Weather_Probability_Cloud		= 0;
		Weather_Probability_Lightning	= 0;
		Weather_CloudPeriod				= 0;
	}

}
