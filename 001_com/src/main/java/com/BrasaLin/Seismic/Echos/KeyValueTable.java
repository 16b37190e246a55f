package com.BrasaLin.Seismic.Echos;

import com.BrasaLin.Refraction.RefractionSession2;

import java.util.ArrayList;
import java.util.List;

public class KeyValueTable {
    static void addEntry(String paramName, String dataType, String unit, String description) {
        HeaderField field = new HeaderField(paramName, dataType, description, unit);
        entryList.add(field);
    }

    public static List<String> defaultNames() {
        ArrayList<String> arrayList = new ArrayList<>();
        String[] table = stringTable;
        arrayList.add(table[270]);
        arrayList.add(table[480]);
        arrayList.add(table[288]);
        arrayList.add(table[146]);
        int counter = ConfigFlags.getCounter();
        arrayList.add(table[40]);
        arrayList.add(table[115]);
        int n = counter;
        arrayList.add(table[512]);
        arrayList.add(table[405]);
        arrayList.add(table[185]);
        arrayList.add(table[344]);
        arrayList.add(table[106]);
        arrayList.add(table[437]);
        arrayList.add(table[14]);
        if (RefractionSession2.getCurrent() == null) {
            n += 1;
            ConfigFlags.setCounter(n);
        }
        return arrayList;
    }

    public static String lookup(String name) {
        List<HeaderField> list = getEntries();
        int u = ConfigFlags.getLookupFlag();
        for (int i = 0; i < list.size(); i++) {
            HeaderField entry = list.get(i);
            if (u != 0) {
                return entry.name;
            }
            if (entry.name.equals(name)) {
                return entry.unit;
            }
            if (u != 0) break;
        }
        return "";
    }

    static List<HeaderField> entryList;

    public static List<HeaderField> getEntries() {
        if (entryList.isEmpty()) {
            String[] table = stringTable;
            addEntry(table[58], table[24], table[56], table[71]);
            addEntry(table[21], table[450], table[249], table[135]);
            addEntry(table[491], table[450], table[249], table[430]);
            addEntry(table[62], table[345], table[208], table[43]);
            addEntry(table[172], table[527], table[390], table[346]);
            addEntry(table[289], table[450], table[231], table[271]);
            addEntry(table[242], table[527], table[258], table[513]);
            addEntry(table[8], table[450], table[282], table[110]);
            addEntry(table[133], table[527], table[76], table[39]);
            addEntry(table[451], table[527], table[455], table[388]);
            addEntry(table[47], table[37], table[374], table[85]);
            addEntry(table[310], table[527], table[374], table[82]);
            addEntry(table[240], table[462], table[374], table[262]);
            addEntry(table[355], table[450], table[374], table[460]);
            addEntry(table[223], table[450], table[64], table[94]);
            addEntry(table[268], table[450], table[114], table[11]);
            addEntry(table[280], table[527], table[514], table[213]);
            addEntry(table[510], table[527], table[533], table[149]);
            addEntry(table[83], table[450], table[2], table[428]);
            addEntry(table[160], table[450], table[2], table[190]);
            addEntry(table[384], table[450], table[2], table[466]);
            addEntry(table[292], table[450], table[453], table[33]);
            addEntry(table[499], table[527], table[273], table[485]);
            addEntry(table[385], table[450], table[374], table[86]);
            addEntry(table[17], table[527], table[248], table[16]);
            addEntry(table[373], table[462], table[368], table[284]);
            addEntry(table[458], table[527], table[368], table[205]);
            addEntry(table[281], table[462], table[368], table[70]);
            addEntry(table[467], table[450], table[374], table[336]);
            addEntry(table[178], table[450], table[332], table[370]);
            addEntry(table[304], table[450], table[123], table[337]);
            addEntry(table[434], table[450], table[72], table[459]);
            addEntry(table[136], table[527], table[311], table[481]);
            addEntry(table[18], table[450], table[407], table[448]);
            addEntry(table[393], table[527], table[219], table[221]);
            addEntry(table[318], table[450], table[283], table[97]);
            addEntry(table[441], table[527], table[497], table[121]);
            addEntry(table[9], table[527], table[401], table[144]);
            addEntry(table[164], table[527], table[374], table[134]);
            addEntry(table[207], table[527], table[374], table[475]);
            addEntry(table[406], table[450], table[138], table[333]);
            addEntry(table[162], table[450], table[15], table[206]);
            addEntry(table[235], table[450], table[427], table[31]);
            addEntry(table[340], table[527], table[217], table[445]);
            addEntry(table[156], table[450], table[528], table[439]);
            addEntry(table[501], table[527], table[419], table[369]);
            addEntry(table[179], table[450], table[431], table[227]);
            addEntry(table[379], table[527], table[374], table[422]);
            addEntry(table[59], table[450], table[41], table[201]);
            addEntry(table[319], table[527], table[452], table[326]);
            addEntry(table[137], table[450], table[316], table[101]);
            addEntry(table[277], table[527], table[511], table[471]);
            addEntry(table[323], table[527], table[536], table[109]);
            addEntry(table[175], table[450], table[427], table[60]);
            addEntry(table[152], table[450], table[403], table[537]);
            addEntry(table[195], table[450], table[520], table[230]);
            addEntry(table[74], table[450], table[173], table[210]);
            addEntry(table[186], table[450], table[532], table[298]);
            addEntry(table[169], table[450], table[296], table[22]);
            addEntry(table[472], table[450], table[442], table[408]);
            addEntry(table[308], table[527], table[427], table[12]);
            addEntry(table[508], table[450], table[300], table[108]);
            addEntry(table[6], table[450], table[374], table[353]);
            addEntry(table[105], table[450], table[402], table[202]);
            addEntry(table[42], table[450], table[374], table[259]);
            addEntry(table[354], table[450], table[429], table[116]);
            addEntry(table[465], table[450], table[236], table[150]);
            addEntry(table[446], table[450], table[180], table[90]);
            addEntry(table[224], table[450], table[124], table[504]);
            addEntry(table[54], table[450], table[380], table[347]);
            addEntry(table[325], table[450], table[380], table[77]);
            addEntry(table[360], table[450], table[295], table[447]);
            addEntry(table[291], table[450], table[241], table[182]);
            addEntry(table[367], table[450], table[228], table[245]);
            addEntry(table[189], table[527], table[250], table[493]);
            addEntry(table[254], table[450], table[272], table[193]);
            addEntry(table[166], table[527], table[232], table[352]);
            addEntry(table[142], table[450], table[342], table[500]);
            addEntry(table[174], table[527], table[396], table[111]);
            addEntry(table[394], table[527], table[517], table[313]);
            addEntry(table[488], table[527], table[468], table[306]);
            addEntry(table[372], table[450], table[374], table[36]);
            addEntry(table[279], table[527], table[374], table[234]);
            addEntry(table[275], table[527], table[176], table[297]);
            addEntry(table[122], table[450], table[523], table[329]);
            addEntry(table[92], table[527], table[200], table[348]);
            addEntry(table[79], table[450], table[397], table[243]);
            addEntry(table[61], table[450], table[494], table[159]);
            addEntry(table[96], table[450], table[477], table[478]);
            addEntry(table[153], table[450], table[396], table[34]);
            addEntry(table[293], table[450], table[419], table[199]);
            addEntry(table[410], table[450], table[396], table[534]);
            addEntry(table[32], table[450], table[378], table[28]);
            addEntry(table[363], table[450], table[222], table[331]);
            addEntry(table[1], table[450], table[420], table[237]);
            addEntry(table[0], table[450], table[342], table[247]);
            addEntry(table[335], table[450], table[238], table[317]);
            addEntry(table[187], table[450], table[342], table[377]);
            addEntry(table[320], table[450], table[396], table[415]);
            addEntry(table[309], table[450], table[25], table[263]);
            addEntry(table[10], table[450], table[526], table[260]);
            addEntry(table[50], table[450], table[477], table[449]);
            addEntry(table[68], table[450], table[477], table[78]);
            addEntry(table[244], table[450], table[57], table[163]);
            addEntry(table[177], table[450], table[19], table[484]);
            addEntry(table[192], table[450], table[139], table[266]);
            addEntry(table[226], table[450], table[496], table[492]);
            addEntry(table[535], table[450], table[125], table[157]);
            addEntry(table[506], table[450], table[55], table[469]);
            addEntry(table[113], table[450], table[411], table[112]);
            addEntry(table[351], table[527], table[132], table[100]);
            addEntry(table[127], table[527], table[104], table[274]);
            addEntry(table[424], table[450], table[438], table[51]);
            addEntry(table[515], table[450], table[477], table[376]);
            addEntry(table[476], table[450], table[477], table[120]);
            addEntry(table[170], table[527], table[204], table[486]);
            addEntry(table[151], table[450], table[286], table[290]);
            addEntry(table[252], table[450], table[2], table[276]);
            addEntry(table[95], table[527], table[521], table[38]);
            addEntry(table[389], table[527], table[374], table[256]);
            addEntry(table[366], table[450], table[374], table[13]);
            addEntry(table[539], table[450], table[374], table[364]);
            addEntry(table[102], table[450], table[374], table[443]);
            addEntry(table[463], table[527], table[154], table[89]);
            addEntry(table[158], table[450], table[63], table[44]);
            addEntry(table[343], table[450], table[374], table[361]);
            addEntry(table[265], table[450], table[427], table[416]);
            addEntry(table[88], table[450], table[374], table[253]);
            addEntry(table[183], table[527], table[374], table[440]);
            addEntry(table[26], table[462], table[374], table[269]);
            addEntry(table[358], table[527], table[374], table[3]);
            addEntry(table[20], table[462], table[374], table[483]);
            addEntry(table[391], table[527], table[53], table[444]);
            addEntry(table[531], table[450], table[48], table[307]);
            addEntry(table[519], table[450], table[374], table[409]);
            addEntry(table[255], table[450], table[374], table[69]);
            addEntry(table[257], table[527], table[477], table[356]);
            addEntry(table[98], table[527], table[374], table[400]);
            addEntry(table[287], table[527], table[374], table[131]);
            addEntry(table[530], table[527], table[107], table[395]);
            addEntry(table[503], table[527], table[204], table[261]);
            addEntry(table[212], table[527], table[267], table[524]);
            addEntry(table[522], table[527], table[246], table[507]);
            addEntry(table[168], table[450], table[427], table[81]);
            addEntry(table[128], table[450], table[398], table[349]);
            addEntry(table[540], table[527], table[374], table[498]);
            addEntry(table[155], table[450], table[509], table[330]);
            addEntry(table[470], table[450], table[457], table[350]);
            addEntry(table[45], table[450], table[374], table[91]);
            addEntry(table[214], table[450], table[374], table[130]);
            addEntry(table[225], table[527], table[132], table[392]);
            addEntry(table[322], table[450], table[374], table[301]);
            addEntry(table[387], table[527], table[381], table[417]);
            addEntry(table[328], table[462], table[529], table[314]);
            addEntry(table[487], table[527], table[529], table[239]);
            addEntry(table[382], table[462], table[84], table[211]);
            addEntry(table[338], table[527], table[374], table[357]);
            addEntry(table[52], table[450], table[374], table[229]);
            addEntry(table[264], table[450], table[374], table[489]);
            addEntry(table[75], table[450], table[432], table[218]);
            addEntry(table[66], table[527], table[427], table[145]);
            addEntry(table[327], table[450], table[374], table[461]);
            addEntry(table[383], table[450], table[5], table[386]);
            addEntry(table[505], table[450], table[67], table[285]);
            addEntry(table[196], table[527], table[147], table[421]);
            addEntry(table[525], table[450], table[118], table[191]);
            addEntry(table[171], table[450], table[477], table[148]);
            addEntry(table[464], table[450], table[80], table[436]);
            addEntry(table[425], table[527], table[374], table[490]);
            addEntry(table[129], table[527], table[374], table[233]);
            addEntry(table[435], table[450], table[423], table[495]);
            addEntry(table[482], table[450], table[278], table[426]);
            addEntry(table[99], table[450], table[427], table[7]);
            addEntry(table[197], table[450], table[538], table[399]);
            addEntry(table[294], table[450], table[2], table[413]);
            addEntry(table[46], table[450], table[315], table[362]);
            addEntry(table[181], table[527], table[184], table[140]);
            addEntry(table[341], table[450], table[188], table[167]);
            addEntry(table[321], table[450], table[198], table[220]);
            addEntry(table[334], table[527], table[516], table[203]);
            addEntry(table[216], table[450], table[315], table[209]);
            addEntry(table[474], table[450], table[23], table[312]);
            addEntry(table[73], table[450], table[518], table[299]);
            addEntry(table[339], table[450], table[412], table[359]);
            addEntry(table[194], table[450], table[412], table[93]);
            addEntry(table[473], table[450], table[419], table[371]);
            addEntry(table[49], table[450], table[516], table[65]);
            addEntry(table[303], table[450], table[126], table[143]);
            addEntry(table[103], table[450], table[119], table[29]);
            addEntry(table[27], table[450], table[404], table[456]);
            addEntry(table[365], table[450], table[516], table[418]);
            addEntry(table[35], table[450], table[414], table[4]);
            addEntry(table[165], table[450], table[427], table[215]);
            addEntry(table[117], table[450], table[141], table[502]);
        }
        return entryList;
    }

    public static final String textR;
    public static final String textM;
    public static final String textX;
    public static final String textK;
    public static final String textU;
    public static final String textQ;
    public static final String textJ;
    public static final String textS;
    public static final String textN;
    public static final String textA;
    public static final String textV;
    public static final String textG;
    public static final String textO;
    public static final String textB;
    public static final String textW;
    public static final String textI;
    public static final String textF;
    public static final String textL;
    public static final String textC;
    public static final String textH;
    public static final String textT;
    public static final String textD;
    public static final String textE;
    public static final String textP;
    private static final String[] stringTable;

    static {
        String[] strings = new String[541];
        int stringsIndex = 0;
        String encoded = "";
        int l = "".length();
        char r = '\u0005';
        int rIdx = -1;
        // the first block is decoded with key 124, the second with key 85
        int blockKey = 124;
        boolean lastBlock = false;

        while (l > 0) {
            rIdx++;
            final char[] chars = encoded.substring(rIdx, rIdx + r).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (blockKey ^ mask));
            }
            strings[stringsIndex++] = new String(chars).intern();
            rIdx += r;
            if (rIdx < l) {
                // each part is preceded by its length
                r = encoded.charAt(rIdx);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            l = "".length();
            r = '\u0007';
            rIdx = -1;
            blockKey = 85;
            lastBlock = true;
        }

        stringTable = strings;
        String[] table = stringTable;
        textR = table[433];
        textM = table[454];
        textX = table[302];
        textK = table[375];
        textU = table[305];
        textQ = table[20];
        textJ = table[382];
        textS = table[42];
        textN = table[343];
        textA = table[324];
        textV = table[373];
        textG = table[214];
        textO = table[102];
        textB = table[479];
        textW = table[281];
        textI = table[328];
        textF = table[87];
        textL = table[161];
        textC = table[30];
        textH = table[45];
        textT = table[365];
        textD = table[251];
        textE = table[470];
        textP = table[26];

        entryList = new ArrayList<>();
    }

}
