/*
 * Holds a school's custom contact-book form settings: its ids, three status-data strings and a map
 * of column settings. It also supplies the fixed choice lists for each form field. Every getter
 * builds and returns a new array or map on each call, so a caller that edits the result does not
 * change what later calls return. getTodayActivitiesOptions gives the first-level activities, and
 * getTodayActLv2LabelAndOptions turns one of them into its second-level label and choices.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.HashMap;

/**
 * Class: EBabyContactBookConfig
 * <p>
 * Purpose: 托育 聯絡簿自訂表單設定
 */
public class EBabyContactBookConfig {
	public int config_id;
	public int school_id;

	/**
	 * The three status-data fields are kept as raw strings; nothing in this class parses or checks
	 * them.
	 */
	public String learnStatusData;
	public String parentStatusData;
	public String schoolStatusData;

	/**
	 * Keyed by string; no code in this class fills or reads this map.
	 */
	public HashMap<String, EBabyContactBookColumn> col_key;

	/*體溫模式:
	 目前有兩種模式，額溫、耳溫*/
	public String[] getTempModeOptions(){
		return new String[]{
				"額溫",
				"耳溫"
		};
	}

	/*排便狀況: 正常、硬、稀、其他*/
	public String[] getDefecationStatusOptions(){
		return new String[]{
				"正常",
				"硬",
				"稀",
				"其他"
		};
	}

	/*排便顏色: 正常、偏綠、偏黑、其他
	(其他可填入文字)*/
	public String[] getDefecationColorOptions(){
		return new String[]{
				"正常",
				"偏綠",
				"偏黑",
				"其他"
		};
	}

	/*小便狀況: 正常、其他*/
	public String[] getPeeStatusOptions(){
		return new String[]{
				"正常",
				"其他"
		};
	}

	/*大便狀況: 正常、其他*/
	public String[] getPooStatusOptions(){
		return new String[]{
				"正常",
				"其他"
		};
	}

	/*紅屁股: 無、有*/
	public String[] getRedButtockOptions(){
		return new String[]{
				"無",
				"有"
		};
	}

	/*若有紅屁股，紅屁股症狀:選項紅（重點標出）、
	破皮、疹子、其他(其他可填入文字)*/
	public String[] getRedButtockSymptomOptions(){
		return new String[]{
				"紅",
				"破皮",
				"疹子",
				"其他"
		};
	}

	/*洗澡: 無、有*/
	public String[] getShowerOptions(){
		return new String[]{
				"無",
				"有"
		};
	}

	/*情緒狀況: 愉悅、穩定、生氣、哭鬧、反抗、
	緊張焦慮、其他*/
	public String[] getMoodStatusOptions(){
		return new String[]{
				"愉悅",
				"穩定",
				"生氣",
				"哭鬧",
				"反抗",
				"緊張焦慮",
				"其他"
		};
	}

	/*身體狀況: 精力旺盛、精神佳、普通、無精打采、其他*/
	public String[] getBodyStatusOptions(){
		return new String[]{
				"精力旺盛",
				"精神佳",
				"普通",
				"無精打采",
				"其他"
		};
	}

	/*不舒服?: 無、嘔吐、感冒、咳嗽、流鼻涕、腹瀉、
	紅斑疹、皮膚過敏、發燒、其他(其他可填入文字)*/
	public String[] getUnWellOptions(){
		return new String[]{
				"無",
				"嘔吐",
				"感冒",
				"咳嗽",
				"流鼻涕",
				"腹瀉",
				"紅斑疹",
				"皮膚過敏",
				"發燒",
				"其他"
		};
	}

	/*若有不舒服，不舒服部位，
	可複選(選項:臉、脖子、身體、下肢、上肢)*/
	public String[] getUnWellPartOptions(){
		return new String[]{
				"臉",
				"脖子",
				"身體",
				"下肢",
				"上肢"
		};
	}

	/*若有不舒服，症狀: 選項(紅、腫、瘀青、破皮、流血、其他)*/
	public String[] getSymptomOptions(){
		return new String[]{
				"紅",
				"腫",
				"瘀青",
				"破皮",
				"流血",
				"其他"
		};
	}

	/*若有不舒服，處理: 選項(冰敷、傷口消毒、其他)*/
	public String[] getHandleOptions(){
		return new String[]{
				"冰敷",
				"傷口消毒",
				"其他"
		};
	}

	/*服藥(Kiss): 無、有(請查看托藥單)*/
	public String[] getKissFeedMedOptions(){
		// The second option carries its own note in brackets, so a caller that compares a stored
		// answer against these options must use the full text.
		return new String[]{
				"無",
				"有(請查看托藥單)"
		};
	}

	/*攜帶物品(Kiss): 無、寢具、奶瓶、
	牙刷/漱口杯、其他(其他需特別說明)*/
	public String[] getKissBringItemOptions(){
		return new String[]{
				"無",
				"寢具",
				"奶瓶",
				"牙刷/漱口杯",
				"其他"
		};
	}

	/*補充用品: 無、尿布、衛生紙、濕紙巾、衣服、褲子、紗布巾、圍兜、
	牙刷、美術衣、奶粉、米麥精、米餅、乳液、尿布疹膏、其他(其他需特別說明)*/
	public String[] getKissSupplementOptions(){
		return new String[]{
				"無",
				"尿布",
				"衛生紙",
				"濕紙巾",
				"衣服",
				"褲子",
				"紗布巾",
				"圍兜",
				"牙刷",
				"美術衣",
				"奶粉",
				"米麥精",
				"米餅",
				"乳液",
				"尿布疹膏",
				"其他"
		};
	}

	/*奶品庫存(Kiss): 不需補充、需補充*/
	public String[] getKissMilkStockOptions(){
		return new String[]{
				"不需補充",
				"需補充"
		};
	}

	/*今日飯菜(Kiss): 同菜單、其他*/
	public String[] getKissMealOptions(){
		return new String[]{
				"同菜單",
				"其他"
		};
	}

	/*如廁練習(Kiss): 小便、大便、如廁練習*/
	public String[] getKissDiaperOptions(){
		// The third option repeats the field's own name, 如廁練習, next to the two toilet outcomes.
		return new String[]{
				"小便",
				"大便",
				"如廁練習"
		};
	}

	/*今日活動:
	    選項:
		a.3Q動態
		b.益智操作
		c.語文區
		d.藝術區
		e.積木區
		f.音樂律動
		g.戶外探索
		h.自由探索
		i.玩具分享*/
	public String[] getTodayActivitiesOptions(){
		// These nine strings are exactly the case labels in getTodayActLv2LabelAndOptions, so
		// renaming one here also means changing its case there.
		return new String[]{
				"3Q動態",
				"益智操作",
				"語文區",
				"藝術區",
				"積木區",
				"音樂律動",
				"戶外探索",
				"自由探索",
				"玩具分享"
		};
	}

	/*各主題活動第二層選單選項*/
	public HashMap<String, String[]> getTodayActLv2LabelAndOptions(String leve1active){
		// The returned map always holds exactly one entry, because put runs once after the switch.
		HashMap<String, String[]> todayActLv2LabelAndOptions = new HashMap<>();
		// These defaults survive when no case matches, so an unknown activity gives a map of "" to
		// an empty array rather than null.
		String label = "";
		String[] options = {};
		// A switch on a String compares with equals, so the input must match a first-level label
		// character for character; a null argument throws NullPointerException. For example, "積木區"
		// gives the key "空間訓練" with four options.
		switch (leve1active){
			//3Q動態
			case "3Q動態":
				label = "感覺能力處理";
				options = new String[]{
						"觸覺整合能力",
						"球類操作能力",
						"肌力/耐力",
						"前庭平衡能力",
						"本體感覺能力",
						"肌肉力量",
						"其他"
				};
				break;
			//益智操作
			case "益智操作":
				label = "精細動作訓練";
				options = new String[]{
						"視覺區辨能力",
						"視覺記憶力",
						"視覺空間關係",
						"視覺順序記憶力",
						"手部肌耐力",
						"視覺邏輯推理",
						"其他"
				};
				break;
			//語文區
			case "語文區":
				label = "聽覺能力";
				options = new String[]{
						"聽覺處理能力",
						"語言理解能力",
						"口語表達能力",
						"構音清晰度",
						"聽覺記憶力",
						"語言組織能力",
						"其他"
				};
				break;
			//藝術區
			case "藝術區":
				label = "視知覺";
				options = new String[]{
						"掌指協調",
						"書寫/畫圖技巧",
						"握筆姿勢能力",
						"創造能力",
						"學習態度與動機",
						"主動性",
						"其他"
				};
				break;
			//積木區
			case "積木區":
				label = "空間訓練";
				options = new String[]{
						"視覺形狀恆常",
						"視覺背景空間",
						"視覺閉鎖",
						"其他"
				};
				break;
			//音樂律動
			case "音樂律動":
				label = "大動作訓練";
				options = new String[]{
						"靜態姿勢能力",
						"動作姿勢能力",
						"動作敏捷度",
						"動作計畫協調能力",
						"其他"
				};
				break;
			//戶外探索
			case "戶外探索":
				label = "品格培育能力";
				options = new String[]{
						"團體合作",
						"自信心",
						"同理心及耐心",
						"責任感",
						"解決問題能力",
						"其他"
				};
				break;
			//自由探索
			case "自由探索":
				// 語文區 and 積木區 reappear below only as second-level choices, not as keys of this
				// switch.
				label = "區角探索";
				options = new String[]{
						"扮演區",
						"語文區",
						"積木區",
						"益智區",
						"藝術創作",
						"其他"
				};
				break;
			//玩具分享
			case "玩具分享":
				label = "語言能力與人際";
				options = new String[]{
						"同儕互動",
						"口語表達能力",
						"積極分享",
						"其他"
				};
				break;
		}

		// The label is the map key, so a caller that does not know the label reads it through the
		// single entry.
		todayActLv2LabelAndOptions.put(label, options);

		return todayActLv2LabelAndOptions;
	}

	/*整體表現:
	 選項(棒極了、很棒、進步中)*/
	public String[] getOverallPerformanceOptions(){
		return new String[]{
				"棒極了",
				"很棒",
				"進步中"
		};
	}

	/*今日參與(Kiss): 樂於參與、專心投入、不想參與、其他*/
	public String[] getKissParticipateOptions(){
		// This list differs from getEBabyParticipateOptions only in its third option, 不想參與 instead
		// of 需要老師引導.
		return new String[]{
				"樂於參與",
				"專心投入",
				"不想參與",
				"其他"
		};
	}
	/*今日參與(eBaby): 樂於參與、專心投入、需要老師引導、其他*/
	public String[] getEBabyParticipateOptions(){
		return new String[]{
				"樂於參與",
				"專心投入",
				"需要老師引導",
				"其他"
		};
	}

	/*明天活動規劃:
	選項:
		a.體能活動
		b.塗鴉
		c.捏麵團
		d.操作教/玩具
		e.聽音樂
		f.閱讀繪本
		g.認知學習
		h.生活自理
		i.如廁練習
		j.其他*/
	public String[] getKissActivityPlanningOptions(){
		return new String[]{
				"體能活動",
				"塗鴉",
				"捏麵團",
				"操作教/玩具",
				"聽音樂",
				"閱讀繪本",
				"認知學習",
				"生活自理",
				"如廁練習",
				"其他"
		};
	}

	/*今日貼文(Kiss): 無、通知單、教養資訊分享FB/紙本、其他*/
	public String[] getKissPostedTodayOptions(){
		return new String[]{
				"無",
				"通知單",
				"教養資訊分享FB/紙本",
				"其他"
		};
	}

	/*在家用餐
	 選項: 正常、量多、量少*/
	public String[] getMealAtHomeOptions(){
		return new String[]{
				"正常",
				"量多",
				"量少"
		};
	}

	/*服藥
	 選項: 不需要、需要(請務必填寫托藥單)*/
	public String[] getFeedMedOptions(){
		// The wording differs from getKissFeedMedOptions: 不需要 and 需要 here, against 無 and 有 there.
		return new String[]{
				"不需要",
				"需要(請務必填寫托藥單)"
		};
	}

	/*預防接種 選項: 沒有、有*/
	public String[] getVaccinationOptions(){
		return new String[]{
				"沒有",
				"有"
		};
	}
}
