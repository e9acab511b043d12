package com.taltalix.record2;

import java.util.HashMap;
import java.util.Map;

/**
 * Unified Control Fields Table
 */
public enum ControlFieldMap {
	// control number 0
	REC_LENGTH_0 (0, RecordType.AUTHORITY, MARCType.MARC21, 0, 0, 'p', 5, ""), // Record lenght, 267 possiblity
	/**
	 * Each leader entry starts where the one before it ends: REC_LENGTH_0 takes offsets 0 to 4
	 * (length 5), so this entry starts at 5.
	 */
	REC_STAT_1 (1, RecordType.AUTHORITY, MARCType.MARC21, 0, 5, 'c', 0, ""), // Record status, 4
	REC_TYPE_2 (2, RecordType.AUTHORITY, MARCType.MARC21, 0, 6, 'c', 0, ""), // Type of record, z
	/**
	 * Length 2 covers offsets 7 and 8, which is why CHAR_ENC_4 starts at 9.
	 */
	UNDEFINE_3 (3, RecordType.AUTHORITY, MARCType.MARC21, 0, 7, 'S', 2, ""), // Undefined, space
	CHAR_ENC_4 (4, RecordType.AUTHORITY, MARCType.MARC21, 0, 9, 'S', 1, ""), // Character coding scheme, 3
	IND_CNT_5 (5, RecordType.AUTHORITY, MARCType.MARC21, 0, 10, 'S', 1, ""), // Indicator count, 2
	SFLD_CNT_6 (6, RecordType.AUTHORITY, MARCType.MARC21, 0, 11, 'S', 1, ""), // Subfield code count, 2
	/**
	 * Offsets 12 to 16 (length 5), so ENC_LEVL_8 starts at 17.
	 */
	BASE_ADDRESS_7 (7, RecordType.AUTHORITY, MARCType.MARC21, 0, 12, 'p', 5, ""), // Base address of data, 1 ~ 5 digits
	ENC_LEVL_8 (8, RecordType.AUTHORITY, MARCType.MARC21, 0, 17, 'c', 0, ""), // Encoding level, n
	UNDEFINE_9 (9, RecordType.AUTHORITY, MARCType.MARC21, 0, 18, 'S', 2, ""), // Undefined, space
	LEN_FIELD_10 (10, RecordType.AUTHORITY, MARCType.MARC21, 0, 20, 'S', 1, ""), // Length of the lenght-of-field portion, 4
	LEN_START_11 (11, RecordType.AUTHORITY, MARCType.MARC21, 0, 21, 'S', 1, ""), // Length of the stating-character-position portion, 5
	LEN_IMPL_12 (12, RecordType.AUTHORITY, MARCType.MARC21, 0, 22, 'S', 1, ""), // Length of the implementation-defined portion, 0
	UNDEFINE_13 (13, RecordType.AUTHORITY, MARCType.MARC21, 0, 23, 'S', 1, ""), // Undefined, space
	// Fixed field control number 8
	REC_STAT_14 (14, RecordType.AUTHORITY, MARCType.MARC21, 8, 40, 'c', 0, ""), // Record status, space n
	/**
	 * The six entries from REC_STAT_14 on sit at offsets 40 to 45 of control number 8, past the 0
	 * to 39 used by the other control-8 entries. find tells them apart from the leader entries of
	 * the same name only by control number: (AUTHORITY, 8, 40, 1) gives REC_STAT_14 and
	 * (AUTHORITY, 0, 5, 1) gives REC_STAT_1.
	 */
	REC_TYPE_15 (15, RecordType.AUTHORITY, MARCType.MARC21, 8, 41, 'c', 0, ""), // Type of record, b x
	UNDEFINE_16 (16, RecordType.AUTHORITY, MARCType.MARC21, 8, 42, 'c', 0, ""), // Undefined, space
	ENC_LEVL_17 (17, RecordType.AUTHORITY, MARCType.MARC21, 8, 43, 'c', 0, ""), // Encoding level, space, b, c, n, o, c, u, z
	UNDEFINE_18 (18, RecordType.AUTHORITY, MARCType.MARC21, 8, 44, 'c', 0, ""), // Undefined, space
	UNDEFINE_19 (19, RecordType.AUTHORITY, MARCType.MARC21, 8, 45, 'c', 0, ""), // Undefined, space
	/**
	 * Length 6 covers offsets 0 to 5, so GEO_SUBD_21 starts at 6. From here on, every authority
	 * control-8 entry carries the tag "z".
	 */
	DATE_ENT_20 (20, RecordType.AUTHORITY, MARCType.MARC21, 8, 0, 'u', 6, "z"), // Date entered, u
	GEO_SUBD_21 (21, RecordType.AUTHORITY, MARCType.MARC21, 8, 6, 'c', 0, "z"), // Geographic subdivision, a c n
	ROMANIZN_22 (22, RecordType.AUTHORITY, MARCType.MARC21, 8, 7, 'c', 0, "z"), // Romanization scheme, a b c d u space, commonly space and ansi
	LANG_CAT_23 (23, RecordType.AUTHORITY, MARCType.MARC21, 8, 8, 'c', 0, "z"), // Lanugage scheme, a space u, very less use
	KIND_REC_24 (24, RecordType.AUTHORITY, MARCType.MARC21, 8, 9, 'c', 0, "z"), // kind of record, a b c g b c space
	DESC_CAT_25 (25, RecordType.AUTHORITY, MARCType.MARC21, 8, 10, 'c', 0, "z"), // descrip catalog rules, space a c n z
	SUB_HEAD_26 (26, RecordType.AUTHORITY, MARCType.MARC21, 8, 11, 'c', 0, "z"), // Subjuct heading system/thesaurus,space a c d u z
	TYPE_SER_27 (27, RecordType.AUTHORITY, MARCType.MARC21, 8, 12, 'c', 0, "z"), // Type of series, space, b c n
	NUM_SERS_28 (28, RecordType.AUTHORITY, MARCType.MARC21, 8, 13, 'c', 0, "z"), // Numbered or unnumbered series, space b c n
	HDG_MAIN_29 (29, RecordType.AUTHORITY, MARCType.MARC21, 8, 14, 'c', 0, "z"), // Heading use - main or added entry, a space
	HDG_SUBJ_30 (30, RecordType.AUTHORITY, MARCType.MARC21, 8, 15, 'c', 0, "z"), // Heading use - subj added entry, a b space
	HDG_SERS_31 (31, RecordType.AUTHORITY, MARCType.MARC21, 8, 16, 'c', 0, "z"), // Heading use - series added entry, b
	TYPE_SUB_32 (32, RecordType.AUTHORITY, MARCType.MARC21, 8, 17, 'c', 0, "z"), // Type of subject, space a c n
	/**
	 * Length 10 covers offsets 18 to 27, so TYPE_GOV_34 starts at 28.
	 */
	UNDEFINE_33 (33, RecordType.AUTHORITY, MARCType.MARC21, 8, 18, 'S', 10, "z"), // Undefined, space
	TYPE_GOV_34 (34, RecordType.AUTHORITY, MARCType.MARC21, 8, 28, 'c', 0, "z"), // Type of government agency, space a c f m o s
	REF_EVAL_35 (35, RecordType.AUTHORITY, MARCType.MARC21, 8, 29, 'c', 0, "z"), // Reference evaluation, a space b
	UNDEFINE_36 (36, RecordType.AUTHORITY, MARCType.MARC21, 8, 30, 'c', 0, "z"), // Undefined, space
	REC_UPDT_37 (37, RecordType.AUTHORITY, MARCType.MARC21, 8, 31, 'c', 0, "z"), // Record update in process, a space
	UND_PNAM_38 (38, RecordType.AUTHORITY, MARCType.MARC21, 8, 32, 'c', 0, "z"), // Undifferent personal name, b space u
	LEVL_EST_39 (39, RecordType.AUTHORITY, MARCType.MARC21, 8, 33, 'c', 0, "z"), // Level of establish, a b c n space u, most is space
	/**
	 * Length 4 covers offsets 34 to 37, so MOD_RECD_41 starts at 38.
	 */
	UNDEFINE_40 (40, RecordType.AUTHORITY, MARCType.MARC21, 8, 34, 'S', 4, "z"), // Undefined, space
	MOD_RECD_41 (41, RecordType.AUTHORITY, MARCType.MARC21, 8, 38, 'c', 0, "z"), // Modified record, space, d o r s x
	CAT_SRCE_42 (42, RecordType.AUTHORITY, MARCType.MARC21, 8, 39, 'c', 0, "z"), // Cataloging source, space, c d u
	// MARC21 Bibliographic
	// Control number 0
	REC_LENGTH_43 (43, RecordType.BIB, MARCType.MARC21, 0, 0, 'p', 5, ""), // Record length 1~5 digits
	/**
	 * Bibliographic ids carry on from the authority block (43 onward) rather than restarting.
	 * getById keys only on id and MARC type, so within one MARC type an id must not repeat across
	 * record types.
	 */
	REC_STAT_44 (44, RecordType.BIB, MARCType.MARC21, 0, 5, 'c', 0, ""), // Record status a c d n p, functional 1
	REC_TYPE_45 (45, RecordType.BIB, MARCType.MARC21, 0, 6, 'c', 0, ""), // Type of record a c d e f g i j k m o p r t, functional 2
	BIB_LEVL_46 (46, RecordType.BIB, MARCType.MARC21, 0, 7, 'c', 0, ""), // Bibliographic level a b c d i m s space, functional 3
	ARC_CTRL_47 (47, RecordType.BIB, MARCType.MARC21, 0, 8, 'c', 0, ""), // Type of control, space a, functional 4
	CHAR_ENC_48 (48, RecordType.BIB, MARCType.MARC21, 0, 9, 'S', 1, ""), // Character coding scheme, space a, functional 5
	IND_CNT_49 (49, RecordType.BIB, MARCType.MARC21, 0, 10, 'S', 1, ""), // Indicator count 2
	SFLD_CNT_50 (50, RecordType.BIB, MARCType.MARC21, 0, 11, 'S', 1, ""), // Subfield code count, 2
	BASE_ADDRESS_51 (51, RecordType.BIB, MARCType.MARC21, 0, 12, 'p', 5, ""), // Base adress of data, 1~5 digits
	ENC_LEVL_52 (52, RecordType.BIB, MARCType.MARC21, 0, 17, 'c', 0, ""), // Encoding level, space I c k m u z 1 2 3 5 7 8, functional 39
	CAT_FORM_53 (53, RecordType.BIB, MARCType.MARC21, 0, 18, 'c', 0, ""), // Descriction cataloging form, space - a c c i n u, functional 40
	MULTIPART_54 (54, RecordType.BIB, MARCType.MARC21, 0, 19, 'S', 1, ""), // UNDEFINE, 1
	LEN_FIELD_55 (55, RecordType.BIB, MARCType.MARC21, 0, 20, 'S', 1, ""), // Length of the lenght-of-field portion, 4
	LEN_START_56 (56, RecordType.BIB, MARCType.MARC21, 0, 21, 'S', 1, ""), // Length of the stating-character-position portion, 5
	LEN_IMPL_57 (57, RecordType.BIB, MARCType.MARC21, 0, 22, 'S', 1, ""), // Length of the implementation-defined portion, 0
	UNDEFINE_58 (58, RecordType.BIB, MARCType.MARC21, 0, 23, 'S', 1, ""), // Undefined, space
	// Control number 6
	TYPECODE_59 (59, RecordType.BIB, MARCType.MARC21, 6, 0, 'c', 0, ""), // Type code, a b c d e f g i j k m o p r s t, functional 52
	/**
	 * In control number 6, several entries share one offset and length and differ only in
	 * controlTags. find ignores the tags and returns the first match in declaration order: (BIB,
	 * 6, 5, 1) always gives AUDIENCE_64, never AUDIENCE_78, AUDIENCE_108, FORMORIG_127 or
	 * AUDIENCE_140. Those are reached only through getById or by name.
	 */
	ILLUSTR1_60 (60, RecordType.BIB, MARCType.MARC21, 6, 1, 'c', 0, "at"), // Illustration 1, a b c d e f g h i j k l m o p h
	// a Illustrations
	// b Maps
	// c Portraits
	// d Charts
	// e Plans
	// f Plates
	// g Music
	// h Facsimilies
	// i Coats of arms
	// j Genealogies
	// k Forms
	// l Samples
	// m Phonographic dics, functional 35
	// o Photographs
	// p Illuminations
	ILLUSTR2_61 (61, RecordType.BIB, MARCType.MARC21, 6, 2, 'c', 0, "at"), // Illustration 1, a b c d e f g h i j k l m o p h
	ILLUSTR3_62 (62, RecordType.BIB, MARCType.MARC21, 6, 3, 'c', 0, "at"), // Illustration 1, a b c d e f g h i j k l m o p h
	ILLUSTR4_63 (63, RecordType.BIB, MARCType.MARC21, 6, 4, 'c', 0, "at"), // Illustration 1, a b c d e f g h i j k l m o p h
	AUDIENCE_64 (64, RecordType.BIB, MARCType.MARC21, 6, 5, 'c', 0, "at"), // Target audience, space a b c d e f g j k, functional 29
	FORMITEM_65 (65, RecordType.BIB, MARCType.MARC21, 6, 6, 'c', 0, "at"), // Form of item, space a b c d f g o q r s
	CONTENT1_66 (66, RecordType.BIB, MARCType.MARC21, 6, 7, 'c', 0, "at"), // Nature of contents 1, space a b c d e f g i j k l m n o p q r s u v w z, functional 92
	CONTENT2_67 (67, RecordType.BIB, MARCType.MARC21, 6, 8, 'c', 0, "at"), // Nature of contents 2, space a b c d e f g i j k l m n o p q r s u v w z
	CONTENT3_68 (68, RecordType.BIB, MARCType.MARC21, 6, 9, 'c', 0, "at"), // Nature of contents 3, space a b c d e f g i j k l m n o p q r s u v w z
	CONTENT4_69 (69, RecordType.BIB, MARCType.MARC21, 6, 10, 'c', 0, "at"), // Nature of contents 4, space a b c d e f g i j k l m n o p q r s u v w z
	GOVT_PUB_70 (70, RecordType.BIB, MARCType.MARC21, 6, 11, 'c', 0, "at"), // Government publication code, space a c f i l s u z
	CONF_PUB_71 (71, RecordType.BIB, MARCType.MARC21, 6, 12, 'c', 0, "at"), // Conference publication, 0 1 
	FESTSCH_72 (72, RecordType.BIB, MARCType.MARC21, 6, 13, 'c', 0, "at"), // Festschrift, 0
	INDEX_73 (73, RecordType.BIB, MARCType.MARC21, 6, 14, 'c', 0, "at"), // Index, 0 1
	UNDEFINE_74 (74, RecordType.BIB, MARCType.MARC21, 6, 15, 'c', 0, "at"), // Undefined, space
	LIT_FORM_75 (75, RecordType.BIB, MARCType.MARC21, 6, 16, 'c', 0, "at"), // Literary form, 0 1
	BIOG_76 (76, RecordType.BIB, MARCType.MARC21, 6, 17, 'c', 0, "at"), // Biography code, 0 1 b
	/**
	 * Offset 1 with length 4 covers 1 to 4, the same span as the four ILLUSTR entries above. find
	 * separates them by length: (BIB, 6, 1, 4) gives this entry and (BIB, 6, 1, 1) gives
	 * ILLUSTR1_60.
	 */
	UNDEFINE_77 (77, RecordType.BIB, MARCType.MARC21, 6, 1, 'S', 4 , "m"), // Undefined, space
	AUDIENCE_78 (78, RecordType.BIB, MARCType.MARC21, 6, 5, 'c', 0, "m"), // Target audience, space a b c d e f g j k
	FORMITEM_79 (79, RecordType.BIB, MARCType.MARC21, 6, 6, 'c', 0, "m"), // Form of item, space a b c d f g o q r s
	UNDEFINE_80 (80, RecordType.BIB, MARCType.MARC21, 6, 7, 'S', 2, "m"), // Undefined, space
	FILETYPE_81 (81, RecordType.BIB, MARCType.MARC21, 6, 9, 'c', 0, "m"), // File type, a b c d i m u
	UNDEFINE_82 (82, RecordType.BIB, MARCType.MARC21, 6, 10, 'c', 0, "m"), // Undefined, space
	GOVT_PUB_83 (83, RecordType.BIB, MARCType.MARC21, 6, 11, 'c', 0, "m"), // Government publication code, space a c f i l s u z
	UNDEFINE_84 (84, RecordType.BIB, MARCType.MARC21, 6, 12, 'S', 6, "m"), // Undefined, space
	/**
	 * (BIB, 6, 1, 1) resolves to ILLUSTR1_60, declared earlier, so find never returns this entry.
	 */
	RELIEF1_85 (85, RecordType.BIB, MARCType.MARC21, 6, 1, 'c', 0, "ef"), // Relief, 1, space, \ in d i j k l m
	RELIEF2_86 (86, RecordType.BIB, MARCType.MARC21, 6, 2, 'c', 0, "ef"), // Relief, 2
	RELIEF3_87 (87, RecordType.BIB, MARCType.MARC21, 6, 3, 'c', 0, "ef"), // Relief, 3
	RELIEF4_88 (88, RecordType.BIB, MARCType.MARC21, 6, 4, 'c', 0, "ef"), // Relief, 4
	/**
	 * Length 2 covers offsets 5 and 6, so UNDEFINE_90 starts at 7.
	 */
	PROJECT_89 (89, RecordType.BIB, MARCType.MARC21, 6, 5, 'S', 2, "ef"), // Projection Space a b c d e f h j k l m n o p q r s u y z \
	UNDEFINE_90 (90, RecordType.BIB, MARCType.MARC21, 6, 7, 'c', 0, "ef"), // Undefined, space
	CARTTYPE_91 (91, RecordType.BIB, MARCType.MARC21, 6, 8, 'c', 0, "ef"), // Catography type, space a b c d
	UNDEFINE_92 (92, RecordType.BIB, MARCType.MARC21, 6, 9, 'S', 2, "ef"), // Undefined, space
	GOVT_PUB_93 (93, RecordType.BIB, MARCType.MARC21, 6, 11, 'c', 0, "ef"), // Government publication code, space a c f i l s u z
	FORMITEM_94 (94, RecordType.BIB, MARCType.MARC21, 6, 12, 'c', 0, "ef"), // Form of item, space a b c d f g o q r s
	UNDEFINE_95 (95, RecordType.BIB, MARCType.MARC21, 6, 13, 'c', 0, "ef"), // Undefined, space
	INDEX_96 (96, RecordType.BIB, MARCType.MARC21, 6, 14, 'c', 0, "ef"), // Index, 0 1
	UNDEFINE_97 (97, RecordType.BIB, MARCType.MARC21, 6, 15, 'c', 0, "ef"), // Undefined, space
	SPFMT_1_98 (98, RecordType.BIB, MARCType.MARC21, 6, 16, 'c', 0, "ef"), // Special format type 1, space a c e j l n s u
	SPFMT_2_99 (99, RecordType.BIB, MARCType.MARC21, 6, 17, 'c', 0, "ef"), // Special format type 2, space a c e j l n s u
	/**
	 * Length 5 covers offsets 1 to 5, FORMITEM_101 is at 6, and UNDEFINE_102 with length 11 then
	 * covers 7 to 17.
	 */
	UNDEFINE_100 (100, RecordType.BIB, MARCType.MARC21, 6, 1, 'S', 5, "p"), // Undefined, space
	FORMITEM_101 (101, RecordType.BIB, MARCType.MARC21, 6, 6, 'c', 0, "p"), // Form of item, space a b c d f g o q r s
	UNDEFINE_102 (102, RecordType.BIB, MARCType.MARC21, 6, 7, 'S', 11, "p"), // Undefined, space
	/**
	 * FORMCOMP_103 and FORMCOMP_104 share control, offset and length 2. find returns FORMCOMP_103
	 * for both, so FORMCOMP_104 is reached only by id.
	 */
	FORMCOMP_103 (103, RecordType.BIB, MARCType.MARC21, 6, 1, 'S', 2, "cdj"), // Form of composition, space a b c d e f g h i k m n p r s t u z |
	FORMCOMP_104 (104, RecordType.BIB, MARCType.MARC21, 6, 1, 'S', 2, "i"), // Form of composition, al bd ca gm II sg ss sn su
	FORMAT_105 (105, RecordType.BIB, MARCType.MARC21, 6, 3, 'c', 0, "cd"), // Format of music, space a b c d u z |
	FORMAT_106 (106, RecordType.BIB, MARCType.MARC21, 6, 3, 'c', 0, "ij"), // Format, a b k n p s
	MUSICPTS_107 (107, RecordType.BIB, MARCType.MARC21, 6, 4, 'c', 0, "cdij"), // Music parts, space a b c d n
	AUDIENCE_108 (108, RecordType.BIB, MARCType.MARC21, 6, 5, 'c', 0, "cdij"), // Target audience, space a b c d e f g j k
	FORMITEM_109 (109, RecordType.BIB, MARCType.MARC21, 6, 6, 'c', 0, "cd"), // Form of item, space a b c d f g o q r s |
	FORMITEM_110 (110, RecordType.BIB, MARCType.MARC21, 6, 6, 'c', 0, "ij"), // Form of item, space a b c d f g o q r s
	ACC_MAT1_111 (111, RecordType.BIB, MARCType.MARC21, 6, 7, 'c', 0, "cdij"), // Accompanying material 1, a b c d e f g h i k r s z | 
	ACC_MAT2_112 (112, RecordType.BIB, MARCType.MARC21, 6, 8, 'c', 0, "cdij"), // Accompanying material 2, a b c d e f g h i k r s z |
	ACC_MAT3_113 (113, RecordType.BIB, MARCType.MARC21, 6, 9, 'c', 0, "cdij"), // Accompanying material 3, a b c d e f g h i k r s z |
	ACC_MAT4_114 (114, RecordType.BIB, MARCType.MARC21, 6, 10, 'c', 0, "cdij"), // Accompanying material 4, a b c d e f g h i k r s z |
	ACC_MAT5_115 (115, RecordType.BIB, MARCType.MARC21, 6, 11, 'c', 0, "cdij"), // Accompanying material 5, a b c d e f g h i k r s z |
	ACC_MAT6_116 (116, RecordType.BIB, MARCType.MARC21, 6, 12, 'c', 0, "cdij"), // Accompanying material 6, a b c d e f g h i k r s z |
	LIT_TEXT_117 (117, RecordType.BIB, MARCType.MARC21, 6, 13, 'S', 2, "cdj"), // Literary text for sound recordings, space a c d f h i j l m o p r s u z |
	LITTEXT1_118 (118, RecordType.BIB, MARCType.MARC21, 6, 13, 'c', 0, "i"), // Literary text for sound recordings, 0 1
	LITTEXT2_119 (119, RecordType.BIB, MARCType.MARC21, 6, 14, 'c', 0, "i"), // Literary text for sound recordings, 0 1
	/**
	 * getLength returns 1 for 'c' whatever nValidity holds, so the 1 here and the 0 on the other
	 * 'c' entries give the same length.
	 */
	UNDEFINE_120 (120, RecordType.BIB, MARCType.MARC21, 6, 15, 'c', 1, "cdij"), // Undefined, space
	TRANS_ARR_121 (121, RecordType.BIB, MARCType.MARC21, 6, 16, 'c', 0, "cdij"), // Transposition and arrangement, 0 1
	UNDEFINE_122 (122, RecordType.BIB, MARCType.MARC21, 6, 17, 'c', 1, "cdij"), // Undefined, space
	FREQ_123 (123, RecordType.BIB, MARCType.MARC21, 6, 1, 'c', 0, "s"), // Frequency, u n a b c d e f g h i j k l m p q r s t v w y z
	REGULAR_124 (124, RecordType.BIB, MARCType.MARC21, 6, 2, 'c', 0, "s"), // Regularity, n r u x
	UNDEFINE_125 (125, RecordType.BIB, MARCType.MARC21, 6, 3, 'c', 0, "s"), // Undefined, space
	SER_TYPE_126 (126, RecordType.BIB, MARCType.MARC21, 6, 4, 'c', 0, "s"), // Type of continuing resource, space d i l m n p w
	FORMORIG_127 (127, RecordType.BIB, MARCType.MARC21, 6, 5, 'c', 0, "s"), // Form of original item, space a b 0 s c h u z
	FORMITEM_128 (128, RecordType.BIB, MARCType.MARC21, 6, 6, 'c', 0, "s"), // Form of item, space a b c d f g o q r s
	NATUREWK_129 (129, RecordType.BIB, MARCType.MARC21, 6, 7, 'c', 0, "s"), // Nature of work, n a b c d e f g h k l m o p r s u z
	CONTENT1_130 (130, RecordType.BIB, MARCType.MARC21, 6, 8, 'c', 0, "s"), // Nanture of contents 1, a b d e f g i j k l m n o p r s t u v 2 | 
	CONTENT2_131 (131, RecordType.BIB, MARCType.MARC21, 6, 9, 'c', 0, "s"), // Nanture of contents 2, a b d e f g i j k l m n o p r s t u v 2 |
	CONTENT3_132 (132, RecordType.BIB, MARCType.MARC21, 6, 10, 'c', 0, "s"), // Nanture of contents 3, a b d e f g i j k l m n o p r s t u v 2 |
	GOVT_PUB_133 (133, RecordType.BIB, MARCType.MARC21, 6, 11, 'c', 0, "s"), // Government publication, space a c f i l s u z
	CONF_PUB_134 (134, RecordType.BIB, MARCType.MARC21, 6, 12, 'c', 0, "s"), // conference publication, 0 1
	UNDEFINE_135 (135, RecordType.BIB, MARCType.MARC21, 6, 13, 'S', 3, "s"), // Undefined, space
	ORIGALPH_136 (136, RecordType.BIB, MARCType.MARC21, 6, 16, 'c', 0, "s"), // Original alphabet or script of title, # a b c d e g h i j m n o p q r s t u w y z
	ENTRYCNV_137 (137, RecordType.BIB, MARCType.MARC21, 6, 17, 'c', 0, "s"), // Entry convention, 0 1 2
	/**
	 * Length 3 covers offsets 1 to 3, so UNDEFINE_139 starts at 4.
	 */
	RUN_TIME_138 (138, RecordType.BIB, MARCType.MARC21, 6, 1, 'S', 3, "gkor"), // Running time, nnn | ---
	UNDEFINE_139 (139, RecordType.BIB, MARCType.MARC21, 6, 4, 'c', 0, "gkor"), // Undefined, space
	AUDIENCE_140 (140, RecordType.BIB, MARCType.MARC21, 6, 5, 'c', 0, "gkor"), // Target audience, space a b c d e f g j k
	UNDEFINE_141 (141, RecordType.BIB, MARCType.MARC21, 6, 6, 'S', 5, "gkor"), // Undefined, space
	GOVT_PUB_142 (142, RecordType.BIB, MARCType.MARC21, 6, 11, 'c', 0, "gkor"), // Government publication, space a c f i l s u z
	FORMITEM_143 (143, RecordType.BIB, MARCType.MARC21, 6, 12, 'c', 0, "gkor"), // Form of item, space a b c d f g o q r s
	UNDEFINE_144 (144, RecordType.BIB, MARCType.MARC21, 6, 13, 'S', 3, "gkor"), // Undefined, space
	TYPE_MAT_145 (145, RecordType.BIB, MARCType.MARC21, 6, 16, 'c', 0, "gkor"), // Type of material, a b c d 0 1 8 b
	TECHNIQ_146 (146, RecordType.BIB, MARCType.MARC21, 6, 17, 'c', 0, "gkor"), // Technique, n a b c c d e f u z
	/**
	 * Only this control-7 entry starts at offset 0 and has no tag. Every other control-7 entry
	 * starts at 1 and has a single-letter tag, so (BIB, 7, 1, 1) always gives SPEC_MAT_148.
	 */
	MAT_CATG_147 (147, RecordType.BIB, MARCType.MARC21, 7, 0, 'c', 0, ""), // Material special category, space, a c d h k m o r s v z
	SPEC_MAT_148 (148, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "a"), // Specific material designator, space b c d r s t u v w z
	UNDEFINE_149 (149, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "a"), // Undefined, space
	COLOR_150 (150, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "a"), // Color, space m n
	PHYS_MED_151 (151, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "a"), // Physical medium, space a b c d e f g h j k m n o p r v w | `
	TYPE_REP_152 (152, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "a"), // Type of reproduction, space m
	PROD_DET_153 (153, RecordType.BIB, MARCType.MARC21, 7, 6, 'c', 0, "a"), // Production/reproduction details, space a b c d e f g l m n
	POS_NEG_154 (154, RecordType.BIB, MARCType.MARC21, 7, 7, 'c', 0, "a"), // Positive/negative aspect, space a b m n
	SPEC_MAT_155 (155, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "c"), // Especific material designator, space a b c m u z
	UNDEFINE_156 (156, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "c"), // Undefined, space
	COLOR_157 (157, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "c"), // Color, space c m n
	DIMENS_158 (158, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "c"), // Dimensions, 0 1 3 5 9 j z, *
	SOUND_159 (159, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "c"), // Sound, space a b c d e u | `
	/**
	 * Length 3 covers offsets 6 to 8, so FILE_FMT_161 starts at 9.
	 */
	IMAGEBIT_160 (160, RecordType.BIB, MARCType.MARC21, 7, 6, 'S', 3, "c"), // Image bit depth, ### | ---
	FILE_FMT_161 (161, RecordType.BIB, MARCType.MARC21, 7, 9, 'c', 0, "c"), // File format, space a e m u
	QA_TARGT_162 (162, RecordType.BIB, MARCType.MARC21, 7, 10, 'c', 0, "c"), // Quality assurance target(s), space a c n
	ANT_SRCE_163 (163, RecordType.BIB, MARCType.MARC21, 7, 11, 'c', 0, "c"), // Antecedent/source, space a b c d u
	LVL_COMP_164 (164, RecordType.BIB, MARCType.MARC21, 7, 12, 'c', 0, "c"), // Level of compression, space a, b d i m n u
	RFMTQUAL_165 (165, RecordType.BIB, MARCType.MARC21, 7, 13, 'c', 0, "c"), // Reformatting quality, space a
	SPEC_MAT_166 (166, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "d"), // Specific material designator, space a b c r s u v w z
	UNDEFINE_167 (167, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "d"), // Undefined, space
	COLOR_168 (168, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "d"), // Color, space c n
	PHYS_MED_169 (169, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "d"), // Physical medium, space a b c d e f g h i j k m n o p r s t u v w | `
	REP_TYPE_170 (170, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "d"), // Reproduction type, space m u
	SPEC_MAT_171 (171, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "f"), // Specific material designator, a , b f t
	UNDEFINE_172 (172, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "f"), // Undefined, space
	BRAILLE1_173 (173, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "f"), // Level of contraction, space a b c u, *
	BRAILLE2_174 (174, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "f"), // Braille music format, space a b u
	LVL_CONT_175 (175, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "f"), // Level of contraction, space a b c u
	BRMUFMT1_176 (176, RecordType.BIB, MARCType.MARC21, 7, 6, 'c', 0, "f"), // Braille music format, space a b u z
	BRMUFMT2_177 (177, RecordType.BIB, MARCType.MARC21, 7, 7, 'c', 0, "f"), // Braille music format, space a b u z
	BRMUFMT3_178 (178, RecordType.BIB, MARCType.MARC21, 7, 8, 'c', 0, "f"), // Braille music format, space a b u z
	SPPHCHAR_179 (179, RecordType.BIB, MARCType.MARC21, 7, 9, 'c', 0, "f"), // Special physical characteristics, space a b c m u z
	SPEC_MAT_180 (180, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "g"), // Specific material designator, space d f o s t
	UNDEFINE_181 (181, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "g"), // Undefined, space
	COLOR_182 (182, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "g"), // Color, space c m n
	BASEEMUL_183 (183, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "g"), // Base the emulsion, space d e h j k m p s v w z
	SOUNDSEP_184 (184, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "g"), // Sound on medium or separiate, space a b del u z
	MED_SND_185 (185, RecordType.BIB, MARCType.MARC21, 7, 6, 'c', 0, "g"), // Medium for sound, space a i j n p q u z | `
	DIMENS_186 (186, RecordType.BIB, MARCType.MARC21, 7, 7, 'c', 0, "g"), // Dimensions, space e f g j o p s u z
	SECSUPM_187 (187, RecordType.BIB, MARCType.MARC21, 7, 8, 'c', 0, "g"), // Secondary support material, space d l u z
	SPEC_MAT_188 (188, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "h"), // Specific material designator, space a b c 4
	UNDEFINE_189 (189, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "h"), // Undefined, space
	POS_NEG_190 (190, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "h"), // Positive/negative aspect, space a b m n
	DIMENS_191 (191, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "h"), // Dimensions, space o q
	REDRANGE_192 (192, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "h"), // Reduction range, space f n
	/**
	 * Length 3 covers offsets 6 to 8, so COLOR_194 starts at 9.
	 */
	REDRATIO_193 (193, RecordType.BIB, MARCType.MARC21, 7, 6, 'S', 3, "h"), // Reduction ratio range, ###|
	COLOR_194 (194, RecordType.BIB, MARCType.MARC21, 7, 9, 'c', 0, "h"), // Color, space c m n
	EMULSION_195 (195, RecordType.BIB, MARCType.MARC21, 7, 10, 'c', 0, "h"), // Emulsion on film, space a b c u z
	GENERATN_196 (196, RecordType.BIB, MARCType.MARC21, 7, 11, 'c', 0, "h"), // Generation, space a b c d u z
	BASEFILM_197 (197, RecordType.BIB, MARCType.MARC21, 7, 12, 'c', 0, "h"), // Base of film, n a b c d e f m u z
	SPEC_MAT_198 (198, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "k"), // Specific material designator, space c d e g j k l o
	UNDEFINE_199 (199, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "k"), // Undefined, space
	COLOR_200 (200, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "k"), // Color, space c m n u z
	PRISUPM_201 (201, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "k"), // Primary support material, space j n o u z
	SECSUPM_202 (202, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "k"), // Secondary support material, space l n u z
	SPEC_MAT_203 (203, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "m"), // Specific material designator, space a b c d e f g h i j k l m n o p q r u v z
	UNDEFINE_204 (204, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "m"), // Undefined, space
	COLOR_205 (205, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "m"), // Color, space a c m n u z
	PRES_FMT_206 (206, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "m"), // Presentation format, space f n u z
	SOUNDSEP_207 (207, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "m"), // Sound on medium or separate, space a b del u z
	MED_SND_208 (208, RecordType.BIB, MARCType.MARC21, 7, 6, 'c', 0, "m"), // Medium for sound, space a i j n p q u z | `
	DIMENS_209 (209, RecordType.BIB, MARCType.MARC21, 7, 7, 'c', 0, "m"), // Dimensions, space e f g j o p s u z
	CONFPLAY_210 (210, RecordType.BIB, MARCType.MARC21, 7, 8, 'c', 0, "m"), // Confinuration of playback channels, space a b u z | `
	PRODELMT_211 (211, RecordType.BIB, MARCType.MARC21, 7, 9, 'c', 0, "m"), // Production elements, space a b c d f g h i j l m n d z | `
	POS_NEG_212 (212, RecordType.BIB, MARCType.MARC21, 7, 10, 'c', 0, "m"), // Possitive/negative aspect, space a b m n
	GENERATN_213 (213, RecordType.BIB, MARCType.MARC21, 7, 11, 'c', 0, "m"), // Generation, space a b c d u z
	BASEFILM_214 (214, RecordType.BIB, MARCType.MARC21, 7, 12, 'c', 0, "m"), // Base of film, n a b c d e f m u z
	CATCOLOR_215 (215, RecordType.BIB, MARCType.MARC21, 7, 13, 'c', 0, "m"), // Color catridge, space a b m u z
	K_STOCK_216 (216, RecordType.BIB, MARCType.MARC21, 7, 14, 'c', 0, "m"), // Kind of stock, space a b c d u z
	DETSTAGE_217 (217, RecordType.BIB, MARCType.MARC21, 7, 15, 'c', 0, "m"), // Deterioration stage, space a b c u z
	COMPLETE_218 (218, RecordType.BIB, MARCType.MARC21, 7, 16, 'c', 0, "m"), // Completeness, space a b c u z
	/**
	 * Length 6 covers offsets 17 to 22.
	 */
	INSPDATE_219 (219, RecordType.BIB, MARCType.MARC21, 7, 17, 'S', 6, "m"), // Inspection date, ### | ---
	SPEC_MAT_220 (220, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "o"), // Specific material designator, space a 
	SPEC_MAT_221 (221, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "q"), // Specific material designator, space n
	SPEC_MAT_222 (222, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "r"), // Specific material designator, b c d p 
	UNDEFINE_223 (223, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "r"), // Undefined, space
	ALT_SENS_224 (224, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "r"), // Altitude of sensor, space a b u z | ~
	ATT_SENS_225 (225, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "r"), // Attitude of sensor, space a b u z |
	CLOUDCVR_226 (226, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "r"), // Cloud cover, space a b c u z
	PLTCONS_227 (227, RecordType.BIB, MARCType.MARC21, 7, 6, 'c', 0, "r"), // Platform construction type, space a b u z
	PLTUSECA_228 (228, RecordType.BIB, MARCType.MARC21, 7, 7, 'c', 0, "r"), // Platform use category, space a b m u z
	SENSTYPE_229 (229, RecordType.BIB, MARCType.MARC21, 7, 8, 'c', 0, "r"), // Sensor type, space a b
	/**
	 * Length 2 covers offsets 9 and 10.
	 */
	DATATYPE_230 (230, RecordType.BIB, MARCType.MARC21, 7, 9, 'S', 2, "r"), // Data type, space a b u z |
	SPEC_MAT_231 (231, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "s"), // Specific material designator, space d e g i j k l m o p q r s t u v w y ( `
	UNDEFINE_232 (232, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "s"), // Undefined, space
	SPEED_233 (233, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "s"), // Speed, - a b c d e f j k m p q r u z |
	CONFPLAY_234 (234, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "s"), // Confinuration of playback channels, space m q s u z (
	GROOVE_W_235 (235, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "s"), // Groove width,  m u z
	DIMENS_236 (236, RecordType.BIB, MARCType.MARC21, 7, 6, 'c', 0, "s"), // Demension, space e f g j o p s u z
	TAPWIDTH_237 (237, RecordType.BIB, MARCType.MARC21, 7, 7, 'c', 0, "s"), // Tape width, space 8 l n u z
	TAPECONF_238 (238, RecordType.BIB, MARCType.MARC21, 7, 8, 'c', 0, "s"), // Tape configuration, space a b c u z ) | ` *
	KINDDISC_239 (239, RecordType.BIB, MARCType.MARC21, 7, 9, 'c', 0, "s"), // Kind of disc, cylinder or tape, space d h u z
	KINDMAT_240 (240, RecordType.BIB, MARCType.MARC21, 7, 10, 'c', 0, "s"), // Kind of material, space a b c m u z
	KINDCUT_241 (241, RecordType.BIB, MARCType.MARC21, 7, 11, 'c', 0, "s"), // Kind of cutting, space h l u z
	S_P_CHAR_242 (242, RecordType.BIB, MARCType.MARC21, 7, 12, 'c', 0, "s"), // Special playback characteristics, space a e h k u z
	CAP_STOR_243 (243, RecordType.BIB, MARCType.MARC21, 7, 13, 'c', 0, "s"), // Capture and storage technique, space a b c d e u z
	SPEC_MAT_244 (244, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "t"), // Specific material designator, space a b c 
	SPEC_MAT_245 (245, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "v"), // Specific material designator, space a b c d e f r s 
	UNDEFINE_246 (246, RecordType.BIB, MARCType.MARC21, 7, 2, 'c', 0, "v"), // Undefined, space
	COLOR_247 (247, RecordType.BIB, MARCType.MARC21, 7, 3, 'c', 0, "v"), // Color, space a c m n u z
	FORMAT_248 (248, RecordType.BIB, MARCType.MARC21, 7, 4, 'c', 0, "v"), // Format, space e f u z
	SOUNDSEP_249 (249, RecordType.BIB, MARCType.MARC21, 7, 5, 'c', 0, "v"), // Sound on medium or separate, a b c d u z
	MED_SND_250 (250, RecordType.BIB, MARCType.MARC21, 7, 6, 'c', 0, "v"), // Medium for sound, space a i j n q u z | `
	DIMENS_251 (251, RecordType.BIB, MARCType.MARC21, 7, 7, 'c', 0, "v"), // Dimesions, space e j o s u z
	CONFPLAY_252 (252, RecordType.BIB, MARCType.MARC21, 7, 8, 'c', 0, "v"), // Confinuration of playback channels, space m u z
	SPEC_MAT_253 (253, RecordType.BIB, MARCType.MARC21, 7, 1, 'c', 0, "z"), // Specific material designator, space a b c 
	// Extract from 008
	REC_STAT_254 (254, RecordType.BIB, MARCType.MARC21, 8, 40, 'c', 0, ""), // Record status, c, a, d
	/**
	 * As in the authority block, the bibliographic control-8 status entries sit at offsets 40 to
	 * 45, past the 0 to 39 used by the rest of this block.
	 */
	REC_TYPE_255 (255, RecordType.BIB, MARCType.MARC21, 8, 41, 'c', 0, ""), // Type of record, c, d, i, j
	BIB_LEVL_256 (256, RecordType.BIB, MARCType.MARC21, 8, 42, 'c', 0, ""), // Bibliographic level, z, s, a, m
	ENC_LEVL_257 (257, RecordType.BIB, MARCType.MARC21, 8, 43, 'c', 0, ""), // Encoding level, n, o, c, u, z
	CAT_FORM_258 (258, RecordType.BIB, MARCType.MARC21, 8, 44, 'c', 0, ""), // Descriptive cataloging format, space, z, c, a, n, u, i
	ARC_CTRL_259 (259, RecordType.BIB, MARCType.MARC21, 8, 45, 'c', 0, ""), // Type of control, space, a
	/**
	 * Length 6 covers offsets 0 to 5, so the entries at 6 follow directly.
	 */
	DATE_ENT_260 (260, RecordType.BIB, MARCType.MARC21, 8, 0, 'u', 6, ""), // Date entered on file, yymmdd
	/**
	 * PUB_STAT_261, DAT_TYPE_262, PUB_STAT_263, DAT_TYPE_264 and DAT_TYPE_265 all sit at (BIB, 8,
	 * 6, 1), so find returns PUB_STAT_261 for every one of them. Tags like "at,bis" hold two
	 * groups of letter codes split by a comma, but find does not read them.
	 */
	PUB_STAT_261 (261, RecordType.BIB, MARCType.MARC21, 8, 6, 'c', 0, "at,bis"), // Publication status, c, d, m, n, p, r, q, t, u
	DAT_TYPE_262 (262, RecordType.BIB, MARCType.MARC21, 8, 6, 'c', 0, "at,acdm"), // Type of date/Publication status, space, b, c, d, e, i, k, m, n, p, q, r, b # #
	PUB_STAT_263 (263, RecordType.BIB, MARCType.MARC21, 8, 6, 'c', 0, "m,bis"), // Publication status, b, i, s
	DAT_TYPE_264 (264, RecordType.BIB, MARCType.MARC21, 8, 6, 'c', 0, "m,acdm"), // Type of date/Publication status, space, b, c, d, e, i, k, m, n, p, q, r, # #
	DAT_TYPE_265 (265, RecordType.BIB, MARCType.MARC21, 8, 6, 'c', 0, "bcdefgijkorp"), // Type of date/Publication status, Beginening date, ending date, b - p, space
	/**
	 * Two 4-character dates: DATE_ONE_266 covers 7 to 10 and DATE_TWO_267 covers 11 to 14, so
	 * COUNTRY_268 starts at 15.
	 */
	DATE_ONE_266 (266, RecordType.BIB, MARCType.MARC21, 8, 7, 'D', 4, ""), // Date 1, b - p, space
	DATE_TWO_267 (267, RecordType.BIB, MARCType.MARC21, 8, 11, 'D', 4, ""), // Date 2, b - p
	/**
	 * The type is 'l', so getLength returns 3 and ignores the stored 5. The entry spans 15 to 17,
	 * which is why ILLUSTR1_269 starts at 18, and find matches it only with length 3.
	 */
	COUNTRY_268 (268, RecordType.BIB, MARCType.MARC21, 8, 15, 'l', 5, ""), // Place of publication
	ILLUSTR1_269 (269, RecordType.BIB, MARCType.MARC21, 8, 18, 'c', 0, "at,acdm"), // Illustration 1, a, b, c, d, e, f, g, h, i, j, k, l, m, o, p, r, blank
	ILLUSTR2_270 (270, RecordType.BIB, MARCType.MARC21, 8, 19, 'c', 0, "at,acdm"), // Illustration 2, a, b, c, d, e, f, g, h, i, j, k, l, m, o, p, r
	ILLUSTR3_271 (271, RecordType.BIB, MARCType.MARC21, 8, 20, 'c', 0, "at,acdm"), // Illustration 3, a, b, c, d, e, f, g, h, i, j, k, l, m, o, p
	ILLUSTR4_272 (272, RecordType.BIB, MARCType.MARC21, 8, 21, 'c', 0, "at,acdm"), // Illustration 4, a, b, c, d, e, f, g, h, i, j, k, l, m, o, p
	AUDIENCE_273 (273, RecordType.BIB, MARCType.MARC21, 8, 22, 'c', 0, "at,acdm"), // Target audience, blank, a, b, c, d, e, f, g, j, k
	FORMITEM_274 (274, RecordType.BIB, MARCType.MARC21, 8, 23, 'c', 0, "at,acdm"), // Form of item, blank, a, b, c, d, f, g, o, q, r, s
	CONTENT1_275 (275, RecordType.BIB, MARCType.MARC21, 8, 24, 'c', 0, "at,acdm"), // Nature of contents, blank, a, b, c, d, e, f, g, i, j, k, l, m, n, o, p, r, s, w, v, z
	CONTENT2_276 (276, RecordType.BIB, MARCType.MARC21, 8, 25, 'c', 0, "at,acdm"), // Nature of contents 2, blank, a, b, c, d, e, f, g, i, j, k, l, m, n, o, p, r, s, w, v, z
	CONTENT3_277 (277, RecordType.BIB, MARCType.MARC21, 8, 26, 'c', 0, "at,acdm"), // Nature of contents 3, blank, a, b, c, d, e, f, g, i, j, k, l, m, n, o, p, r, s, w, v, z
	CONTENT4_278 (278, RecordType.BIB, MARCType.MARC21, 8, 27, 'c', 0, "at,acdm"), // Nature of contents 4, blank, a, b, c, d, e, f, g, i, j, k, l, m, n, o, p, r, s, w, v, z
	GOVT_PUB_279 (279, RecordType.BIB, MARCType.MARC21, 8, 28, 'c', 0, "at,acdm"), // Gov pub, blank, a, c , f, l, i, s, u, z
	CONF_PUB_280 (280, RecordType.BIB, MARCType.MARC21, 8, 29, 'c', 0, "at,acdm"), // Conference publication, 1, 0
	FESTSCH_281 (281, RecordType.BIB, MARCType.MARC21, 8, 30, 'c', 0, "at,acdm"), // Festschirft, 1, 0
	INDEX_282 (282, RecordType.BIB, MARCType.MARC21, 8, 31, 'c', 0, "at,acdm"), // Index, 1, 0
	UNDEFINE_283 (283, RecordType.BIB, MARCType.MARC21, 8, 32, 'c', 0, "at,acdm"), // Undefined, blank
	LIT_FORM_284 (284, RecordType.BIB, MARCType.MARC21, 8, 33, 'c', 0, "at,acdm"), // Literiary form, 0, 1, d, e, f, i, j, m, p, s
	BIOG_285 (285, RecordType.BIB, MARCType.MARC21, 8, 34, 'c', 0, "at,acdm"), // Biography, a, b, c, # #
	/**
	 * Length 4 covers offsets 18 to 21, so AUDIENCE_287 starts at 22.
	 */
	UNDEFINE_286 (286, RecordType.BIB, MARCType.MARC21, 8, 18, 'S', 4, "m,abcdims"), // Undefined, blank
	AUDIENCE_287 (287, RecordType.BIB, MARCType.MARC21, 8, 22, 'c', 0, "m,abcdims"), // Target audience, blank, a, b, c, d, e, f, g, j, k 
	FORMITEM_288 (288, RecordType.BIB, MARCType.MARC21, 8, 23, 'c', 0, "m,abcdims"), // Form of item, blank, a, b, c, d, f, g, o, q, r, s 
	UNDEFINE_289 (289, RecordType.BIB, MARCType.MARC21, 8, 24, 'S', 2, "m,abcdims"), // Undefined, blank
	FILETYPE_290 (290, RecordType.BIB, MARCType.MARC21, 8, 26, 'c', 0, "m,abcdims"), // File type, a, b, c, d, i, m, u
	UNDEFINE_291 (291, RecordType.BIB, MARCType.MARC21, 8, 27, 'c', 0, "m,abcdims"), // Undefined, blank
	GOVT_PUB_292 (292, RecordType.BIB, MARCType.MARC21, 8, 28, 'c', 0, "m,abcdms"), // Government publication, blank, a, c, f, i, l, s, u, z
	UNDEFINE_293 (293, RecordType.BIB, MARCType.MARC21, 8, 29, 'S', 6, "m,abcdms"), // Undefined, 6 blank
	RELIEF1_294 (294, RecordType.BIB, MARCType.MARC21, 8, 18, 'c', 0, "ef"), // Relief, 1, blank, a, b, c, d, e, f, g, i, j, k, l, m
	RELIEF2_295 (295, RecordType.BIB, MARCType.MARC21, 8, 19, 'c', 0, "ef"), // Relief, 2, blank, a, b, c, d, e, f, g, i, j, k, l, m
	RELIEF3_296 (296, RecordType.BIB, MARCType.MARC21, 8, 20, 'c', 0, "ef"), // Relief, 3, blank, a, b, c, d, e, f, g, i, j, k, l, m
	RELIEF4_297 (297, RecordType.BIB, MARCType.MARC21, 8, 21, 'c', 0, "ef"), // Relief, 4, blank, a, b, c, d, e, f, g, i, j, k, l, m
	/**
	 * Length 2 covers offsets 22 and 23, so UNDEFINE_299 starts at 24.
	 */
	PROJECTN_298 (298, RecordType.BIB, MARCType.MARC21, 8, 22, 'S', 2, "ef"), // Projection, a, b, c, d, e, f, h, j, k, l, m, n, o, p, q, r, s, u, y, z, #1, #2, #3, #
	UNDEFINE_299 (299, RecordType.BIB, MARCType.MARC21, 8, 24, 'c', 0, "ef"), // Undefined, blank
	CARTTYPE_300 (300, RecordType.BIB, MARCType.MARC21, 8, 25, 'c', 0, "ef"), // Cartography type, blank, a, b, c, d
	UNDEFINE_301 (301, RecordType.BIB, MARCType.MARC21, 8, 26, 'S', 2, "ef"), // Undefined, blank
	GOVT_PUB_302 (302, RecordType.BIB, MARCType.MARC21, 8, 28, 'c', 0, "ef"), // Government publication, blank, a, c, f, i, l, s, u, z
	FORMITEM_303 (303, RecordType.BIB, MARCType.MARC21, 8, 29, 'c', 0, "ef"), // Form of item, blank, a, b, c, d, f, g, o, q, r, s
	UNDEFINE_304 (304, RecordType.BIB, MARCType.MARC21, 8, 30, 'c', 0, "ef"), // Undefined, blank
	INDEX_305 (305, RecordType.BIB, MARCType.MARC21, 8, 31, 'c', 0, "ef"), // Index
	UNDEFINE_306 (306, RecordType.BIB, MARCType.MARC21, 8, 32, 'c', 0, "ef"), // Undefined, blank
	SPFMT_1_307 (307, RecordType.BIB, MARCType.MARC21, 8, 33, 'c', 0, "ef"), // Special format 1, blank, a, c, e, j, l, n, s, u
	SPFMT_2_308 (308, RecordType.BIB, MARCType.MARC21, 8, 34, 'c', 0, "ef"), // Special format 2, blank, a, c, e, j, l, n, s, u
	UNDEFINE_309 (309, RecordType.BIB, MARCType.MARC21, 8, 18, 'S', 5, "p"), // Undefined
	FORMITEM_310 (310, RecordType.BIB, MARCType.MARC21, 8, 23, 'c', 0, "p"), // Form of item, blank, a, b, c, d, f, g, o, q, r, s
	/**
	 * Length 11 covers offsets 24 to 34.
	 */
	UNDEFINE_311 (311, RecordType.BIB, MARCType.MARC21, 8, 24, 'S', 11, "p"), // Undefined
	FORMCOMP_312 (312, RecordType.BIB, MARCType.MARC21, 8, 18, 'S', 2, "cdj"), // Form of composition, "", am, an, bd, be, bt, ca, cb, cc, cm, df, mh, md, mo, mp, mv, nc, ni, ns, sn, su
	FORMCOMP_313 (313, RecordType.BIB, MARCType.MARC21, 8, 18, 'S', 2, "i"), // Form of composition, "", am, an, bd, be, bt, ca, cb, cc, cm, df, mh, md, mo, mp, mv, nc, ni, ns, sn, su
	FORMAT_314 (314, RecordType.BIB, MARCType.MARC21, 8, 20, 'c', 0, "cd"), // Format of music, blank, a, b, c, d, e, u, z
	FORMAT_315 (315, RecordType.BIB, MARCType.MARC21, 8, 20, 'c', 0, "ij"), // Format, a, b, k, n, p, s
	MUSICPTS_316 (316, RecordType.BIB, MARCType.MARC21, 8, 21, 'c', 0, "cdij"), // Music parts, I, a, b, c, d
	AUDIENCE_317 (317, RecordType.BIB, MARCType.MARC21, 8, 22, 'c', 0, "cdij"), // Target audience, blank, a, b, c, d, e, f, g, j, k
	FORMITEM_318 (318, RecordType.BIB, MARCType.MARC21, 8, 23, 'c', 0, "cd"), // Form of item, blank, a, b, c, d, f, g, o, q, r, s
	FORMITEM_319 (319, RecordType.BIB, MARCType.MARC21, 8, 23, 'c', 0, "ij"), // Form of item, blank, a, b, c, d, f, g, o, q, r, s
	ACC_MAT1_320 (320, RecordType.BIB, MARCType.MARC21, 8, 24, 'c', 0, "cdij"), // Accompanying matter, I, d, e, f, g, h, i, k, 2, r, s, z
	ACC_MAT2_321 (321, RecordType.BIB, MARCType.MARC21, 8, 25, 'c', 0, "cdij"), // Accompanying matter, I, d, e, f, g, h, i, k, 2, r, s, z
	ACC_MAT3_322 (322, RecordType.BIB, MARCType.MARC21, 8, 26, 'c', 0, "cdij"), // Accompanying matter, I, d, e, f, g, h, i, k, 2, r, s, z
	ACC_MAT4_323 (323, RecordType.BIB, MARCType.MARC21, 8, 27, 'c', 0, "cdij"), // Accompanying matter, I, d, e, f, g, h, i, k, 2, r, s, z
	ACC_MAT5_324 (324, RecordType.BIB, MARCType.MARC21, 8, 28, 'c', 0, "cdij"), // Accompanying matter, I, d, e, f, g, h, i, k, 2, r, s, z
	ACC_MAT6_325 (325, RecordType.BIB, MARCType.MARC21, 8, 29, 'c', 0, "cdij"), // Accompanying matter, I, d, e, f, g, h, i, k, 2, r, s, z
	/**
	 * At offset 30, length decides the match: (BIB, 8, 30, 2) gives this entry, while (BIB, 8, 30,
	 * 1) gives FESTSCH_281, declared earlier, not LITTEXT1_327.
	 */
	LIT_TEXT_326 (326, RecordType.BIB, MARCType.MARC21, 8, 30, 'S', 2, "cd"), // Literary text for sound recordings, I, e, g, h, j, m, o, p, s, z
	LITTEXT1_327 (327, RecordType.BIB, MARCType.MARC21, 8, 30, 'c', 0, "i"), // Literary text for sound recordings, I, a, c, d
	LITTEXT2_328 (328, RecordType.BIB, MARCType.MARC21, 8, 31, 'c', 0, "i"), // Literary text for sound recordings, I, a, c, d
	/**
	 * Same control, offset and length as LIT_TEXT_326, which is declared first, so find never
	 * returns this entry.
	 */
	LIT_TEXT_329 (329, RecordType.BIB, MARCType.MARC21, 8, 30, 'S', 2, "j"), // Literary text for sound recordings, I, e, g, h, j, m, o, p, s, z
	UNDEFINE_330 (330, RecordType.BIB, MARCType.MARC21, 8, 32, 'c', 1, "cdij"), // Undefined, I
	TRANS_ARR_331 (331, RecordType.BIB, MARCType.MARC21, 8, 33, 'c', 0, "cdij"), //  Transposition and arrangement, I, 0, 1
	UNDEFINE_332 (332, RecordType.BIB, MARCType.MARC21, 8, 34, 'c', 1, "cdij"), // Undefined, I
	FREQ_333 (333, RecordType.BIB, MARCType.MARC21, 8, 18, 'c', 0, "at,bis"), // Frequency, blank, a, b, c, d, e, f, g, h, i, j, k, l, m, q, r, s, t, u, w, y, z
	REGULAR_334 (334, RecordType.BIB, MARCType.MARC21, 8, 19, 'c', 0, "at,bis"), // Regularity, n, r, u, x
	UNDEFINE_335 (335, RecordType.BIB, MARCType.MARC21, 8, 20, 'c', 0, "at,bis"), // Undefined, blank
	SER_TYPE_336 (336, RecordType.BIB, MARCType.MARC21, 8, 21, 'c', 0, "at,bis"), // Type of continuing resource, blank, d, l, m, n, p, w
	FORMORIG_337 (337, RecordType.BIB, MARCType.MARC21, 8, 22, 'c', 0, "at,bis"), // Form of original item, blank, a, b, c, d, o, q, r, s, u, z
	FORMITEM_338 (338, RecordType.BIB, MARCType.MARC21, 8, 23, 'c', 0, "at,bis"), // Form of item, blank, a, b, c, d, f, g, o, q, r, s
	NATENTWK_339 (339, RecordType.BIB, MARCType.MARC21, 8, 24, 'c', 0, "at,bis"), // Nature of entire work, blank, a, b, c, d, m, n, p, r, s, u, z
	CONTENT1_340 (340, RecordType.BIB, MARCType.MARC21, 8, 25, 'c', 0, "at,bis"), // Nature of contents, blank, a, b, c, d, e, f, g, i, j, k, l, m, n, o, p, r, s, t, u, z, 2
	CONTENT2_341 (341, RecordType.BIB, MARCType.MARC21, 8, 26, 'c', 0, "at,bis"), // Nature of contents, blank, a, b, c, d, e, f, g, i, j, k, l, m, n, o, p, r, s, t, u, z, 2
	CONTENT3_342 (342, RecordType.BIB, MARCType.MARC21, 8, 27, 'c', 0, "at,bis"), // Nature of contents, blank, a, b, c, d, e, f, g, i, j, k, l, m, n, o, p, r, s, t, u, z, 2
	/**
	 * Length 3 covers offsets 30 to 32, so ORIGALPH_346 starts at 33.
	 */
	GOVT_PUB_343 (343, RecordType.BIB, MARCType.MARC21, 8, 28, 'c', 0, "at,bis"), // Government Publication, blank, a, c, f, i, l, s, u, z
	CONF_PUB_344 (344, RecordType.BIB, MARCType.MARC21, 8, 29, 'c', 0, "at,bis"), // Conference publication, blank, 0, 1
	UNDEFINE_345 (345, RecordType.BIB, MARCType.MARC21, 8, 30, 'S', 3, "at,bis"), // Undefined, blank
	ORIGALPH_346 (346, RecordType.BIB, MARCType.MARC21, 8, 33, 'c', 0, "at,bis"), // Original alphabet or script of title, blank, #, a, b, c, d, e, g, h, i, j, m, n, o, p, q, r, s, t, u, w, y, z
	ENTRYCNV_347 (347, RecordType.BIB, MARCType.MARC21, 8, 34, 'c', 0, "at,bis"), // Entry convention, blank, 0, 1, 2
	/**
	 * Length 3 covers offsets 18 to 20, so UNDEFINE_349 starts at 21.
	 */
	RUN_TIME_348 (348, RecordType.BIB, MARCType.MARC21, 8, 18, 'S', 3, "gkor"), // Running time, #, #, #
	UNDEFINE_349 (349, RecordType.BIB, MARCType.MARC21, 8, 21, 'c', 0, "gkor"), // Undefined, blank
	AUDIENCE_350 (350, RecordType.BIB, MARCType.MARC21, 8, 22, 'c', 0, "gkor"), // Target audience, blank, a, b, c, d, e, f, g, j, k
	/**
	 * Length 5 covers offsets 23 to 27, so GOVT_PUB_352 starts at 28.
	 */
	UNDEFINE_351 (351, RecordType.BIB, MARCType.MARC21, 8, 23, 'S', 5, "gkor"), // Undefined, blank
	GOVT_PUB_352 (352, RecordType.BIB, MARCType.MARC21, 8, 28, 'c', 0, "gkor"), // Government publication, blank, a, c, f, i, l, s, u, z
	FORMITEM_353 (353, RecordType.BIB, MARCType.MARC21, 8, 29, 'c', 0, "gkor"), // Form of item, blank, a, b, c, d, f, g, o, q, r, s
	UNDEFINE_354 (354, RecordType.BIB, MARCType.MARC21, 8, 30, 'S', 3, "gkor"), // Undefined, blank
	TYPE_MAT_355 (355, RecordType.BIB, MARCType.MARC21, 8, 33, 'c', 0, "gkor"), // Type of material, a, b, c, d, 0, 1, 8
	TECHNIQ_356 (356, RecordType.BIB, MARCType.MARC21, 8, 34, 'c', 0, "gkor"), // Techniques, blank, a, b, c, d, e, f, u, z
	/**
	 * The type is 'l', so the length is 3, not the stored 4. It covers 35 to 37, so MODIFIED_358
	 * starts at 38.
	 */
	LANGUAGE_357 (357, RecordType.BIB, MARCType.MARC21, 8, 35, 'l', 4, ""), // Language, three alphabetic characters
	MODIFIED_358 (358, RecordType.BIB, MARCType.MARC21, 8, 38, 'c', 0, ""), // Modified record, blank, d, o, r, s, x
	CAT_SRCE_359 (359, RecordType.BIB, MARCType.MARC21, 8, 39, 'c', 0, ""), // Cataloging source
	// MARC21 holding
	REC_LENGTH_360 (360, RecordType.HOLDING, MARCType.MARC21, 0, 0, 'p', 5, ""), // Record lenght, 267 possiblity
	/**
	 * The holding leader repeats the authority layout, but find filters on record type first, so a
	 * HOLDING lookup never returns an authority entry and the reverse also holds.
	 */
	REC_STAT_361 (361, RecordType.HOLDING, MARCType.MARC21, 0, 5, 'c', 0, ""), // Record status, 4
	REC_TYPE_362 (362, RecordType.HOLDING, MARCType.MARC21, 0, 6, 'c', 0, ""), // Type of record, z
	UNDEFINE_363 (363, RecordType.HOLDING, MARCType.MARC21, 0, 7, 'S', 2, ""), // Undefined, space
	CHAR_ENC_364 (364, RecordType.HOLDING, MARCType.MARC21, 0, 9, 'S', 1, ""), // Character coding scheme, 3
	IND_CNT_365 (365, RecordType.HOLDING, MARCType.MARC21, 0, 10, 'S', 1, ""), // Indicator count, 2
	SFLD_CNT_366 (366, RecordType.HOLDING, MARCType.MARC21, 0, 11, 'S', 1, ""), // Subfield code count, 2
	BASE_ADDRESS_367 (367, RecordType.HOLDING, MARCType.MARC21, 0, 12, 'p', 5, ""), // Base address of data, 1 ~ 5 digits
	ENC_LEVL_368 (368, RecordType.HOLDING, MARCType.MARC21, 0, 17, 'c', 0, ""), // Encoding level, n
	/**
	 * At offset 18 the holding leader has this entry where the authority leader has a 2-wide
	 * undefined span, so UNDEFINE_370 covers 19 alone.
	 */
	ITEM_INFO_369 (369, RecordType.HOLDING, MARCType.MARC21, 0, 18, 'S', 1, ""), // Item information
	UNDEFINE_370 (370, RecordType.HOLDING, MARCType.MARC21, 0, 19, 'S', 1, ""), // Undefined, space
	LEN_FIELD_371 (371, RecordType.HOLDING, MARCType.MARC21, 0, 20, 'S', 1, ""), // Length of the lenght-of-field portion, 4
	LEN_START_372 (372, RecordType.HOLDING, MARCType.MARC21, 0, 21, 'S', 1, ""), // Length of the stating-character-position portion, 5
	LEN_IMPL_373 (373, RecordType.HOLDING, MARCType.MARC21, 0, 22, 'S', 1, ""), // Length of the implementation-defined portion, 0
	UNDEFINE_374 (374, RecordType.HOLDING, MARCType.MARC21, 0, 23, 'S', 1, ""), // Undefined, space
	/**
	 * Holding control-7 entries mirror the bibliographic ones with the same offsets and tags. Only
	 * the record type keeps find results apart.
	 */
	MAT_CATG_375 (375, RecordType.HOLDING, MARCType.MARC21, 7, 0, 'c', 0, ""), // Material special category, space, a c d h k m o r s v z
	SPEC_MAT_376 (376, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "a"), // Specific material designator, space b c d r s t u v w z
	UNDEFINE_377 (377, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "a"), // Undefined, space
	COLOR_378 (378, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "a"), // Color, space m n
	PHYS_MED_379 (379, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "a"), // Physical medium, space a b c d e f g h j k m n o p r v w | `
	REP_TYPE_380 (380, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "a"), // Type of reproduction, space m
	PROD_DET_381 (381, RecordType.HOLDING, MARCType.MARC21, 7, 6, 'c', 0, "a"), // Production/reproduction details, space a b c d e f g l m n
	POS_NEG_382 (382, RecordType.HOLDING, MARCType.MARC21, 7, 7, 'c', 0, "a"), // Positive/negative aspect, space a b m n
	SPEC_MAT_383 (383, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "c"), // Especific material designator, space a b c m u z
	UNDEFINE_384 (384, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "c"), // Undefined, space
	COLOR_385 (385, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "c"), // Color, space c m n
	DIMENS_386 (386, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "c"), // Dimensions, 0 1 3 5 9 j z
	SOUND_387 (387, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "c"), // Sound, space a b c d e u | `
	/**
	 * Length 3 covers offsets 6 to 8, so COLOR_422 starts at 9.
	 */
	IMAGEBIT_388 (388, RecordType.HOLDING, MARCType.MARC21, 7, 6, 'S', 3, "c"), // Image bit depth, ### | ---
	FILE_FMT_389 (389, RecordType.HOLDING, MARCType.MARC21, 7, 9, 'c', 0, "c"), // File format, space a e m u
	QA_TARGT_390 (390, RecordType.HOLDING, MARCType.MARC21, 7, 10, 'c', 0, "c"), // Quality assurance target(s), space a c n
	ANT_SRCE_391 (391, RecordType.HOLDING, MARCType.MARC21, 7, 11, 'c', 0, "c"), // Antecedent/source, space a b c d u
	LVL_COMP_392 (392, RecordType.HOLDING, MARCType.MARC21, 7, 12, 'c', 0, "c"), // Level of compression, space a, b d i m n u
	RFMTQUAL_393 (393, RecordType.HOLDING, MARCType.MARC21, 7, 13, 'c', 0, "c"), // Reformatting quality, space a
	SPEC_MAT_394 (394, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "d"), // Specific material designator, space a b c r s u v w z
	UNDEFINE_395 (395, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "d"), // Undefined, space
	COLOR_396 (396, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "d"), // Color, space c n
	PHYS_MED_397 (397, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "d"), // Physical medium, space a b c d e f g h i j k m n o p r s t u v w
	REP_TYPE_398 (398, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "d"), // Reproduction type, space m u
	SPEC_MAT_399 (399, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "f"), // Specific material designator, space a b c r s u v w z
	UNDEFINE_400 (400, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "f"), // Undefined, space
	BRAILLE1_401 (401, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "f"), // Level of contraction, space a b c u | w z  *
	BRAILLE2_402 (402, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "f"), // Braille music format, space a b u n | c z
	LVL_CONT_403 (403, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "f"), // Level of contraction, space a b c u | w z
	BRMUFMT1_404 (404, RecordType.HOLDING, MARCType.MARC21, 7, 6, 'c', 0, "f"), // Braille music format, space a b u n | c z
	BRMUFMT2_405 (405, RecordType.HOLDING, MARCType.MARC21, 7, 7, 'c', 0, "f"), // Braille music format, space a b u n | c z
	BRMUFMT3_406 (406, RecordType.HOLDING, MARCType.MARC21, 7, 8, 'c', 0, "f"), // Braille music format, space a b u n | c z
	SPPHCHAR_407 (407, RecordType.HOLDING, MARCType.MARC21, 7, 9, 'c', 0, "f"), // Special physical characteristics, space a b c m u z
	SPEC_MAT_408 (408, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "g"), // Specific material designator, space d f o s t
	UNDEFINE_409 (409, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "g"), // Undefined, space
	COLOR_410 (410, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "g"), // Color, space c m n
	BASEEMUL_411 (411, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "g"), // Base the emulsion, space d e h j k m p s v w z
	SOUNDSEP_412 (412, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "g"), // Sound on medium or separate, space a b del u z
	MED_SND_413 (413, RecordType.HOLDING, MARCType.MARC21, 7, 6, 'c', 0, "g"), // Medium for sound, space a i j n p q u z | `
	DIMENS_414 (414, RecordType.HOLDING, MARCType.MARC21, 7, 7, 'c', 0, "g"), // Dimensions, space e f g j o p s u z
	SECSUPM_415 (415, RecordType.HOLDING, MARCType.MARC21, 7, 8, 'c', 0, "g"), // Secondary support material, space d l u z
	SPEC_MAT_416 (416, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "h"), // Specific material designator, space a b c 4
	UNDEFINE_417 (417, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "h"), // Undefined, space
	POS_NEG_418 (418, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "h"), // Positive/negative aspect, space a b m n
	DIMENS_419 (419, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "h"), // Dimensions, space o q
	REDRANGE_420 (420, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "h"), // Reduction range, space f n
	REDRATIO_421 (421, RecordType.HOLDING, MARCType.MARC21, 7, 6, 'S', 3, "h"), // Reduction ratio range, ###|
	COLOR_422 (422, RecordType.HOLDING, MARCType.MARC21, 7, 9, 'c', 0, "h"), // Color, space c m n
	EMULSION_423 (423, RecordType.HOLDING, MARCType.MARC21, 7, 10, 'c', 0, "h"), // Emulsion on film, space a b c u z
	GENERATN_424 (424, RecordType.HOLDING, MARCType.MARC21, 7, 11, 'c', 0, "h"), // Generation, space a b c d u z
	BASEFILM_425 (425, RecordType.HOLDING, MARCType.MARC21, 7, 12, 'c', 0, "h"), // Base of film, n a b c d e f m u z | r
	SPEC_MAT_426 (426, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "k"), // Specific material designator, space c d e g j k l o
	UNDEFINE_427 (427, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "k"), // Undefined, space
	COLOR_428 (428, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "k"), // Color, space c m n u z
	PRISUPM_429 (429, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "k"), // Primary support material, space o n j u z
	SECSUPM_430 (430, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "k"), // Secondary support material, space l n u z
	SPEC_MAT_431 (431, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "m"), // Specific material designator, space a b c d e f g h i j k l m n o p q r u v z
	UNDEFINE_432 (432, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "m"), // Undefined, space
	COLOR_433 (433, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "m"), // Color, space a c m n u z
	PRES_FMT_434 (434, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "m"), // Presentation format, space f n u z
	SOUNDSEP_435 (435, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "m"), // Sound on medium or separate, space a b del u z
	MED_SND_436 (436, RecordType.HOLDING, MARCType.MARC21, 7, 6, 'c', 0, "m"), // Medium for sound, space a i j n p q u z | `
	DIMENS_437 (437, RecordType.HOLDING, MARCType.MARC21, 7, 7, 'c', 0, "m"), // Dimensions, space e f g j o p s u z
	CONFPLAY_438 (438, RecordType.HOLDING, MARCType.MARC21, 7, 8, 'c', 0, "m"), // Confinuration of playback channels, space a b u z | `
	PRODELMT_439 (439, RecordType.HOLDING, MARCType.MARC21, 7, 9, 'c', 0, "m"), // Production elements, space a b c d f g h i j l m n d z | `
	POS_NEG_440 (440, RecordType.HOLDING, MARCType.MARC21, 7, 10, 'c', 0, "m"), // Possitive/negative aspect, space a b m n
	GENERATN_441 (441, RecordType.HOLDING, MARCType.MARC21, 7, 11, 'c', 0, "m"), // Generation, space a b c d u z
	BASEFILM_442 (442, RecordType.HOLDING, MARCType.MARC21, 7, 12, 'c', 0, "m"), // Base of film, n a b c d e f m u z
	CATCOLOR_443 (443, RecordType.HOLDING, MARCType.MARC21, 7, 13, 'c', 0, "m"), // Color catridge, space a b m u z
	K_STOCK_444 (444, RecordType.HOLDING, MARCType.MARC21, 7, 14, 'c', 0, "m"), // Kind of stock, space a b c d u z
	DETSTAG_445 (445, RecordType.HOLDING, MARCType.MARC21, 7, 15, 'c', 0, "m"), // Deterioration stage, space a b c u z
	COMPLETE_446 (446, RecordType.HOLDING, MARCType.MARC21, 7, 16, 'c', 0, "m"), // Completeness, space a b c u z
	/**
	 * Length 6 covers offsets 17 to 22.
	 */
	INSPDATE_447 (447, RecordType.HOLDING, MARCType.MARC21, 7, 17, 'S', 6, "m"), // Inspection date, ### | ---
	SPEC_MAT_448 (448, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "o"), // Specific material designator, space a 
	SPEC_MAT_449 (449, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "q"), // Specific material designator, space n
	SPEC_MAT_450 (450, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "r"), // Specific material designator, b c d p 
	UNDEFINE_451 (451, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "r"), // Undefined, space
	ALT_SENS_452 (452, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "r"), // Altitude of sensor, space a b u z | ~
	ATT_SENS_453 (453, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "r"), // Attitude of sensor, space a b u z |
	CLOUDCVR_454 (454, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "r"), // Cloud cover, space a b c u z
	PLTCONS_455 (455, RecordType.HOLDING, MARCType.MARC21, 7, 6, 'c', 0, "r"), // Platform construction type, space a b u z
	PLTUSECA_456 (456, RecordType.HOLDING, MARCType.MARC21, 7, 7, 'c', 0, "r"), // Platform use category, space a b m u z
	SENSTYPE_457 (457, RecordType.HOLDING, MARCType.MARC21, 7, 8, 'c', 0, "r"), // Sensor type, space a b
	DATATYPE_458 (458, RecordType.HOLDING, MARCType.MARC21, 7, 9, 'S', 2, "r"), // Data type, space a b u z |
	SPEC_MAT_459 (459, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "s"), // Specific material designator, space d e g i j k l m o p q r s t u v w y ( `
	UNDEFINE_460 (460, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "s"), // Undefined, space
	SPEED_461 (461, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "s"), // Speed, - a b c d e f j k m p q r u z |
	CONFPLAY_462 (462, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "s"), // Confinuration of playback channels, space m q s u z (
	GROOVE_W_463 (463, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "s"), // Groove width,  m u z
	DIMENS_464 (464, RecordType.HOLDING, MARCType.MARC21, 7, 6, 'c', 0, "s"), // Demension, space e f g j o p s u z
	TAPWIDTH_465 (465, RecordType.HOLDING, MARCType.MARC21, 7, 7, 'c', 0, "s"), // Tape width, space 8 l n u z
	TAPECONF_466 (466, RecordType.HOLDING, MARCType.MARC21, 7, 8, 'c', 0, "s"), // Tape configuration, space a b c u z ) | ` *
	KINDDISC_467 (467, RecordType.HOLDING, MARCType.MARC21, 7, 9, 'c', 0, "s"), // Kind of disc, cylinder or tape, space d h u z
	KINDMAT_468 (468, RecordType.HOLDING, MARCType.MARC21, 7, 10, 'c', 0, "s"), // Kind of material, space a b c m u z
	KINDCUT_469 (469, RecordType.HOLDING, MARCType.MARC21, 7, 11, 'c', 0, "s"), // Kind of cutting, space h l u z
	S_P_CHAR_470 (470, RecordType.HOLDING, MARCType.MARC21, 7, 12, 'c', 0, "s"), // Special playback characteristics, space a e h k u z
	CAP_STOR_471 (471, RecordType.HOLDING, MARCType.MARC21, 7, 13, 'c', 0, "s"), // Capture and storage technique, space a b c d e u z
	SPEC_MAT_472 (472, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "t"), // Specific material designator, space a b c 
	SPEC_MAT_473 (473, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "v"), // Specific material designator, space a b c d e f r s 
	UNDEFINE_474 (474, RecordType.HOLDING, MARCType.MARC21, 7, 2, 'c', 0, "v"), // Undefined, space
	COLOR_475 (475, RecordType.HOLDING, MARCType.MARC21, 7, 3, 'c', 0, "v"), // Color, space a c m n u z
	FORMAT_476 (476, RecordType.HOLDING, MARCType.MARC21, 7, 4, 'c', 0, "v"), // Format, space e f u z
	SOUNDSEP_477 (477, RecordType.HOLDING, MARCType.MARC21, 7, 5, 'c', 0, "v"), // Sound on medium or separate, a b c d u z
	MED_SND_478 (478, RecordType.HOLDING, MARCType.MARC21, 7, 6, 'c', 0, "v"), // Medium for sound, space a i j n q u z | `
	DIMENS_479 (479, RecordType.HOLDING, MARCType.MARC21, 7, 7, 'c', 0, "v"), // Dimesions, space e j o s u z
	CONFPLAY_480 (480, RecordType.HOLDING, MARCType.MARC21, 7, 8, 'c', 0, "v"), // Confinuration of playback channels, space m u z
	SPEC_MAT_481 (481, RecordType.HOLDING, MARCType.MARC21, 7, 1, 'c', 0, "z"), // Specific material designator, space a b c 
	// Extract from 008
	REC_STAT_482 (482, RecordType.HOLDING, MARCType.MARC21, 8, 40, 'c', 0, ""), // Record status, c, a, d
	REC_TYPE_483 (483, RecordType.HOLDING, MARCType.MARC21, 8, 41, 'c', 0, ""), // Type of record, c, d, i, j
	UNDEFINE_484 (484, RecordType.HOLDING, MARCType.MARC21, 8, 42, 'c', 0, ""), // Undefined, space
	ENC_LEVL_485 (485, RecordType.HOLDING, MARCType.MARC21, 8, 43, 'c', 0, ""), // Encoding level, space, n, o, c, u, z
	ITEMINFO_486 (486, RecordType.HOLDING, MARCType.MARC21, 8, 44, 'c', 0, ""), // Type of item information, a, b, c, m, q, x
	UNDEFINE_487 (487, RecordType.HOLDING, MARCType.MARC21, 8, 45, 'c', 0, ""), // Undefined, space
	/**
	 * Length 6 covers offsets 0 to 5, so R_A_STAT_489 starts at 6.
	 */
	DATE_ENT_488 (488, RecordType.HOLDING, MARCType.MARC21, 8, 0, 'u', 6, ""), // Field created date, yymmdd
	R_A_STAT_489 (489, RecordType.HOLDING, MARCType.MARC21, 8, 6, 'p', 1, ""), // Entire indicator, 0 1 2 3
	ACQ_METH_490 (490, RecordType.HOLDING, MARCType.MARC21, 8, 7, 'c', 0, ""), // Acquisition method, blank, b c d n x
	/**
	 * Length 4 covers offsets 8 to 11, so GEN_RET_492 starts at 12.
	 */
	ACQENDDT_491 (491, RecordType.HOLDING, MARCType.MARC21, 8, 8, 'D', 4, ""), // Comprehensive acquisition end date, yyyy blank
	GEN_RET_492 (492, RecordType.HOLDING, MARCType.MARC21, 8, 12, 'p', 1, ""), // General retention policy, 0 1
	SRPOL_TP_493 (493, RecordType.HOLDING, MARCType.MARC21, 8, 13, 'c', 0, ""), // Serial retention policy type, blank, a c d e g n p q s u v x y z
	SR_UNITS_494 (494, RecordType.HOLDING, MARCType.MARC21, 8, 14, 'c', 0, ""), // Serial retention policy units, blank, b c d m u x
	SRUNITTP_495 (495, RecordType.HOLDING, MARCType.MARC21, 8, 15, 'c', 0, ""), // Serial retention policy unit type, a b c f l m s u v x
	COMPLETE_496 (496, RecordType.HOLDING, MARCType.MARC21, 8, 16, 'p', 1, ""), // Completeness of stocks and set, 0 1
	/**
	 * Length 3 covers offsets 17 to 19, so LEND_POL_498 starts at 20.
	 */
	COPIES_497 (497, RecordType.HOLDING, MARCType.MARC21, 8, 17, 'p', 3, ""), // Number of copies retained in LC stocks, ###|
	LEND_POL_498 (498, RecordType.HOLDING, MARCType.MARC21, 8, 20, 'c', 0, ""), // Lending policy, blank, a n u
	REPR_POL_499 (499, RecordType.HOLDING, MARCType.MARC21, 8, 21, 'c', 0, ""), // Repruduction policy, blank, d m n u
	/**
	 * The type is 'l', so the length is 3, not 4. It covers 22 to 24, so SEP_COMP_501 starts at
	 * 25.
	 */
	LANGUAGE_500 (500, RecordType.HOLDING, MARCType.MARC21, 8, 22, 'l', 4, ""), // Language, three alphabetic characters
	SEP_COMP_501 (501, RecordType.HOLDING, MARCType.MARC21, 8, 25, 'p', 1, ""), // Separate components order, 0 1
	/**
	 * Length 6 covers offsets 26 to 31.
	 */
	DATE_REP_502 (502, RecordType.HOLDING, MARCType.MARC21, 8, 26, 'u', 6, ""), // Date of report
	// Order record
	INV_DATE_503 (503, RecordType.ORDER, MARCType.MARC21, 0, 6, 'd', 3, ""), // Invoice date 2^ # (6 - 8)
	/**
	 * INV_NO_504 and PAY_NOTE_505 share offset 13. find separates them only by length: 16 gives
	 * INV_NO_504 and 0 gives PAY_NOTE_505.
	 */
	INV_NO_504 (504, RecordType.ORDER, MARCType.MARC21, 0, 13, 'S', 16, ""), // Invoice number (13- 16) ?
	PAY_NOTE_505 (505, RecordType.ORDER, MARCType.MARC21, 0, 13, 'S', 0, ""), // Pay note (pay_note) ?
	// CHIMARC
	REC_LENGTH_1_C (1, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 0, 'p', 5, ""), // Record length
	/**
	 * CHIMARC ids restart at 1, so MARC21 and CHIMARC both have ids 1, 2 and so on, and getById
	 * keeps them apart only through the MARC type in the key. find ignores MARC type, so
	 * (AUTHORITY, 0, 5, 1) gives REC_STAT_1, not REC_STAT_2_C. A CHIMARC or UNIMARC entry whose
	 * position matches an earlier MARC21 entry is never returned by find.
	 */
	REC_STAT_2_C (2, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 5, 'c', 0, ""), // Record status
	REC_TYPE_3_C (3, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 6, 'c', 0, ""), // Type of record
	/**
	 * Length 3 covers offsets 7 to 9 and takes the place of the separate coding-scheme entry, so
	 * IND_CNT_5_C starts at 10.
	 */
	UNDEFINE_4_C (4, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 7, 'S', 3, ""), // Undefined, space
	IND_CNT_5_C (5, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 10, 'S', 1, ""), // Indicator count
	SFLD_CNT_6_C (6, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 11, 'S', 1, ""), // Subfield count
	BASE_ADDRESS_7_C (7, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 12, 'p', 5, ""), // Base address of data
	ENC_LEVL_8_C (8, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 17, 'c', 0, ""), // Encoding Level n
	UNDEFINE_9_C (9, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 18, 'S', 2, ""), // Undefined, space
	LEN_FIELD_10_C (10, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 20, 'S', 1, ""), // Length of field length
	LEN_START_11_C (11, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 21, 'S', 1, ""), // Length of starting character position
	/**
	 * Length 2 covers offsets 22 and 23, the end of the leader.
	 */
	UNDEFINE_12_C (12, RecordType.AUTHORITY, MARCType.CHIMARC, 0, 22, 'S', 2, ""), // Undefined, space
	REC_STAT_13_C (13, RecordType.AUTHORITY, MARCType.CHIMARC, 8, 40, 'c', 0, ""), // Record status space, d
	REC_TYPE_14_C (14, RecordType.AUTHORITY, MARCType.CHIMARC, 8, 41, 'c', 0, ""), // Type of record
	UNDEFINE_15_C (15, RecordType.AUTHORITY, MARCType.CHIMARC, 8, 42, 'c', 0, ""), // Undefined, space
	ENC_LEVL_16_C (16, RecordType.AUTHORITY, MARCType.CHIMARC, 8, 43, 'c', 0, ""), // Encoding level
	UNDEFINE_17_C (17, RecordType.AUTHORITY, MARCType.CHIMARC, 8, 44, 'c', 0, ""), // Undefined, space
	UNDEFINE_18_C (18, RecordType.AUTHORITY, MARCType.CHIMARC, 8, 45, 'c', 0, ""), // Undefined, space
	/**
	 * Control numbers of 100 and above appear only in the CHIMARC and UNIMARC blocks, and their
	 * offsets start at 2. Length 8 covers 2 to 9, so KIND_REC_20_C starts at 10.
	 */
	DATE_ENT_19_C (19, RecordType.AUTHORITY, MARCType.CHIMARC, 100, 2, 'S', 8, ""), // Date entered on file
	KIND_REC_20_C (20, RecordType.AUTHORITY, MARCType.CHIMARC, 100, 10, 'c', 0, ""), // Kind of record
	/**
	 * The type is 'l', so the length is 3, not 4. It covers 11 to 13, so TRANSLIT_22_C starts at
	 * 14.
	 */
	LANG_CAT_21_C (21, RecordType.AUTHORITY, MARCType.CHIMARC, 100, 11, 'l', 4, ""), // Language of cataloging
	TRANSLIT_22_C (22, RecordType.AUTHORITY, MARCType.CHIMARC, 100, 14, 'c', 0, ""), // Transliteration
	CHARSET1_23_C (23, RecordType.AUTHORITY, MARCType.CHIMARC, 100, 15, 'S', 2, ""), // Character set for field $c after $d
	CHARSET2_24_C (24, RecordType.AUTHORITY, MARCType.CHIMARC, 100, 17, 'S', 2, ""), // Character set for field 5XX and 6XX
	ADD_SET1_25_C (25, RecordType.AUTHORITY, MARCType.CHIMARC, 100, 19, 'S', 2, ""), // Modifier set for field $c after $d
	ADD_SET2_26_C (26, RecordType.AUTHORITY, MARCType.CHIMARC, 100, 21, 'S', 2, ""), // Modifier set or field 5XX and 6XX
	SCRIPCAT_27_C (27, RecordType.AUTHORITY, MARCType.CHIMARC, 100, 23, 'S', 2, ""), // Written script of cataloging
	TYPE_GOV_28_C (28, RecordType.AUTHORITY, MARCType.CHIMARC, 150, 2, 'c', 0, ""), // $8 Type of government agency
	TYPE_SER_29_C (29, RecordType.AUTHORITY, MARCType.CHIMARC, 154, 2, 'c', 0, ""), // $1 Type of series
	// CHIMARC bibliographic
	REC_LENGTH_30_C (30, RecordType.BIB, MARCType.CHIMARC, 0, 0, 'p', 5, ""), // Record length
	REC_STAT_31_C (31, RecordType.BIB, MARCType.CHIMARC, 0, 5, 'c', 0, ""), // Record status
	REC_TYPE_32_C (32, RecordType.BIB, MARCType.CHIMARC, 0, 6, 'c', 0, ""), // Type of record
	BIB_LEVL_33_C (33, RecordType.BIB, MARCType.CHIMARC, 0, 7, 'c', 0, ""), // Bibliographic level
	HIER_LVL_34_C (34, RecordType.BIB, MARCType.CHIMARC, 0, 8, 'c', 0, ""), // Hierarchical level
	UNDEFINE_35_C (35, RecordType.BIB, MARCType.CHIMARC, 0, 9, 'S', 1, ""), // Undefined, space
	IND_CNT_36_C (36, RecordType.BIB, MARCType.CHIMARC, 0, 10, 'S', 1, ""), // Indicator count
	SFLD_CNT_37_C (37, RecordType.BIB, MARCType.CHIMARC, 0, 11, 'S', 1, ""), // Subfield count
	BASE_ADDRESS_38_C (38, RecordType.BIB, MARCType.CHIMARC, 0, 12, 'p', 5, ""), // Base address of data
	ENC_LEVL_39_C (39, RecordType.BIB, MARCType.CHIMARC, 0, 17, 'c', 0, ""), // Encoding level
	CAT_FORM_40_C (40, RecordType.BIB, MARCType.CHIMARC, 0, 18, 'c', 0, ""), // Cataloging form
	UNDEFINE_41_C (41, RecordType.BIB, MARCType.CHIMARC, 0, 19, 'S', 1, ""), // Undefined, space
	LEN_FIELD_42_C (42, RecordType.BIB, MARCType.CHIMARC, 0, 20, 'S', 1, ""), // LEngth of field length
	LEN_START_43_C (43, RecordType.BIB, MARCType.CHIMARC, 0, 21, 'S', 1, ""), // Length of starting character position
	UNDEFINE_44_C (44, RecordType.BIB, MARCType.CHIMARC, 0, 22, 'S', 2, ""), // Undefined, space
	REC_STAT_45_C (45, RecordType.BIB, MARCType.CHIMARC, 8, 40, 'c', 0, ""), // Record status space, d
	REC_TYPE_46_C (46, RecordType.BIB, MARCType.CHIMARC, 8, 41, 'c', 0, ""), // Type of record
	BIB_LEVL_47_C (47, RecordType.BIB, MARCType.CHIMARC, 8, 42, 'c', 0, ""), // Bibliographic leve
	ENC_LEVL_48_C (48, RecordType.BIB, MARCType.CHIMARC, 8, 43, 'c', 0, ""), // Encoding level
	CAT_FORM_49_C (49, RecordType.BIB, MARCType.CHIMARC, 8, 44, 'c', 0, ""), // Cataloging form
	HIER_LVL_50_C (50, RecordType.BIB, MARCType.CHIMARC, 8, 45, 'c', 0, ""), // Hierarchical level
	DATE_ENT_51_C (51, RecordType.BIB, MARCType.CHIMARC, 100, 2, 'S', 8, ""), // Date entered on file yyyymmdd
	DATE_TYP_52_C (52, RecordType.BIB, MARCType.CHIMARC, 100, 10, 'c', 0, ""), // Date type
	DATE_ONE_53_C (53, RecordType.BIB, MARCType.CHIMARC, 100, 11, 'D', 4, ""), // Date of production or publication 1
	DATE_TWO_54_C (54, RecordType.BIB, MARCType.CHIMARC, 100, 15, 'D', 4, ""), // Date of production or publication 2
	AUDIENC1_55_C (55, RecordType.BIB, MARCType.CHIMARC, 100, 19, 'c', 0, ""), // Target audience 1
	AUDIENC2_56_C (56, RecordType.BIB, MARCType.CHIMARC, 100, 20, 'c', 0, ""), // Target audience 2
	AUDIENC3_57_C (57, RecordType.BIB, MARCType.CHIMARC, 100, 21, 'c', 0, ""), // Target audience 3
	GOVT_PUB_58_C (58, RecordType.BIB, MARCType.CHIMARC, 100, 22, 'c', 0, ""), // Government publication
	MOD_REC_59_C (59, RecordType.BIB, MARCType.CHIMARC, 100, 23, 'p', 1, ""), // Modified record
	/**
	 * The type is 'l', so the length is 3. It covers 24 to 26, so TRANSLIT_61_C starts at 27.
	 */
	LANGUAGE_60_C (60, RecordType.BIB, MARCType.CHIMARC, 100, 24, 'l', 4, ""), // Language of cataloging
	TRANSLIT_61_C (61, RecordType.BIB, MARCType.CHIMARC, 100, 27, 'c', 0, ""), // Transliteration
	CHARSET1_62_C (62, RecordType.BIB, MARCType.CHIMARC, 100, 28, 'S', 2, ""), // Character set for field $c after $d
	CHARSET2_63_C (63, RecordType.BIB, MARCType.CHIMARC, 100, 30, 'S', 2, ""), // Character set for field 5XX and 6XX
	ADD_SET1_64_C (64, RecordType.BIB, MARCType.CHIMARC, 100, 32, 'S', 2, ""), // Modifier set for field6 $c after $d
	ADD_SET2_65_C (65, RecordType.BIB, MARCType.CHIMARC, 100, 34, 'S', 2, ""), // Modifier set for field 5XX and 6XX
	ALPHA_TI_66_C (66, RecordType.BIB, MARCType.CHIMARC, 100, 36, 'c', 0, ""), // Alphabet of title
	ILLUSTR1_67_C (67, RecordType.BIB, MARCType.CHIMARC, 105, 2, 'c', 0, ""), // Illustratior
	ILLUSTR2_68_C (68, RecordType.BIB, MARCType.CHIMARC, 105, 3, 'c', 0, ""), // Illustratior
	ILLUSTR3_69_C (69, RecordType.BIB, MARCType.CHIMARC, 105, 4, 'c', 0, ""), // Illustratior
	ILLUSTR4_70_C (70, RecordType.BIB, MARCType.CHIMARC, 105, 5, 'c', 0, ""), // Illustratior
	CONTENT1_71_C (71, RecordType.BIB, MARCType.CHIMARC, 105, 6, 'c', 0, ""), // Nature of content
	CONTENT2_72_C (72, RecordType.BIB, MARCType.CHIMARC, 105, 7, 'c', 0, ""), // Nature of content
	CONTENT3_73_C (73, RecordType.BIB, MARCType.CHIMARC, 105, 8, 'c', 0, ""), // Nature of content
	CONTENT4_74_C (74, RecordType.BIB, MARCType.CHIMARC, 105, 9, 'c', 0, ""), // Nature of content
	CONF_MTG_75_C (75, RecordType.BIB, MARCType.CHIMARC, 105, 10, 'p', 1, ""), // Conference or meeting
	FESTSCH_76_C (76, RecordType.BIB, MARCType.CHIMARC, 105, 11, 'p', 1, ""), // Festschrift
	INDEX_77_C (77, RecordType.BIB, MARCType.CHIMARC, 105, 12, 'p', 1, ""), // Index
	LIT_CODE_78_C (78, RecordType.BIB, MARCType.CHIMARC, 105, 13, 'c', 0, ""), // Literary code
	BIOG_79_C (79, RecordType.BIB, MARCType.CHIMARC, 105, 14, 'c', 0, ""), // Biography
	FORMREPR_80_C (80, RecordType.BIB, MARCType.CHIMARC, 106, 2, 'c', 0, ""), // $7 Form of reprodution
	TYPE_SER_81_C (81, RecordType.BIB, MARCType.CHIMARC, 110, 2, 'c', 0, ""), // Type of series
	FREQ_82_C (82, RecordType.BIB, MARCType.CHIMARC, 110, 3, 'c', 0, ""), // Frequency
	REGULAR_83_C (83, RecordType.BIB, MARCType.CHIMARC, 110, 4, 'c', 0, ""), // Regularity
	TYPE_MAT_84_C (84, RecordType.BIB, MARCType.CHIMARC, 110, 5, 'c', 0, ""), // Type of material
	NATCONT1_85_C (85, RecordType.BIB, MARCType.CHIMARC, 110, 6, 'c', 0, ""), // Naure of content
	NATCONT2_86_C (86, RecordType.BIB, MARCType.CHIMARC, 110, 7, 'c', 0, ""), // Naure of content
	NATCONT3_87_C (87, RecordType.BIB, MARCType.CHIMARC, 110, 8, 'c', 0, ""), // Naure of content
	CONF_88_C (88, RecordType.BIB, MARCType.CHIMARC, 110, 9, 'p', 1, ""), // Conference publications
	TITLPAGE_89_C (89, RecordType.BIB, MARCType.CHIMARC, 110, 10, 'c', 0, ""), // Title page
	INDXAVAL_90_C (90, RecordType.BIB, MARCType.CHIMARC, 110, 11, 'c', 0, ""), // Index availability
	CUM_INDX_91_C (91, RecordType.BIB, MARCType.CHIMARC, 110, 12, 'p', 1, ""), // Cumulative index
	TYPE_MAT_92_C (92, RecordType.BIB, MARCType.CHIMARC, 115, 2, 'c', 0, ""), // Type of material
	/**
	 * Length 3 covers offsets 3 to 5, so COLOR_94_C starts at 6.
	 */
	LENGTH_93_C (93, RecordType.BIB, MARCType.CHIMARC, 115, 3, 'p', 3, ""), // Length
	COLOR_94_C (94, RecordType.BIB, MARCType.CHIMARC, 115, 6, 'c', 0, ""), // Color
	SOUND_95_C (95, RecordType.BIB, MARCType.CHIMARC, 115, 7, 'c', 0, ""), // Sound
	MEDSOUND_96_C (96, RecordType.BIB, MARCType.CHIMARC, 115, 8, 'c', 0, ""), // Medium for sound
	WIDTH_97_C (97, RecordType.BIB, MARCType.CHIMARC, 115, 9, 'c', 0, ""), // Width
	FORM_REL_98_C (98, RecordType.BIB, MARCType.CHIMARC, 115, 10, 'c', 0, ""), // Form of reproduction
	TECHNIQ_99_C (99, RecordType.BIB, MARCType.CHIMARC, 115, 11, 'c', 0, ""), // Techniques
	PRES_FMT_100_C (100, RecordType.BIB, MARCType.CHIMARC, 115, 12, 'c', 0, ""), // Presentation format
	ACC_MAT1_101_C (101, RecordType.BIB, MARCType.CHIMARC, 115, 13, 'c', 0, ""), // Accompanying material
	ACC_MAT2_102_C (102, RecordType.BIB, MARCType.CHIMARC, 115, 14, 'c', 0, ""), // Accompanying material
	ACC_MAT3_103_C (103, RecordType.BIB, MARCType.CHIMARC, 115, 15, 'c', 0, ""), // Accompanying material
	ACC_MAT4_104_C (104, RecordType.BIB, MARCType.CHIMARC, 115, 16, 'c', 0, ""), // Accompanying material
	VID_PUBF_105_C (105, RecordType.BIB, MARCType.CHIMARC, 115, 17, 'c', 0, ""), // Video format
	VID_FORM_106_C (106, RecordType.BIB, MARCType.CHIMARC, 115, 18, 'c', 0, ""), // Video format
	SLI_FILM_107_C (107, RecordType.BIB, MARCType.CHIMARC, 115, 19, 'c', 0, ""), // Slide/film
	SLI_FRAM_108_C (108, RecordType.BIB, MARCType.CHIMARC, 115, 20, 'c', 0, ""), // Slide/film frame
	/**
	 * No entry of any MARC type covers offsets 22 and 23 of control 115, so find returns null for
	 * them.
	 */
	VID_STAN_109_C (109, RecordType.BIB, MARCType.CHIMARC, 115, 21, 'c', 0, ""), // Video standard
	GENEALOG_110_C (110, RecordType.BIB, MARCType.CHIMARC, 115, 24, 'c', 0, ""), // Genealogy
	TECHSTAG_111_C (111, RecordType.BIB, MARCType.CHIMARC, 115, 25, 'c', 0, ""), // Techniqual stage
	COLORSTG_112_C (112, RecordType.BIB, MARCType.CHIMARC, 115, 26, 'c', 0, ""), // Color stage of the film
	POS_NEG_113_C (113, RecordType.BIB, MARCType.CHIMARC, 115, 27, 'c', 0, ""), // Possitive/negative aspect
	BASEFILM_114_C (114, RecordType.BIB, MARCType.CHIMARC, 115, 28, 'c', 0, ""), // Base of film
	CONFPLAY_115_C (115, RecordType.BIB, MARCType.CHIMARC, 115, 29, 'c', 0, ""), // Confinuration of playback channels
	K_STOCK_116_C (116, RecordType.BIB, MARCType.CHIMARC, 115, 30, 'c', 0, ""), // Kind of stock
	DETSTAGE_117_C (117, RecordType.BIB, MARCType.CHIMARC, 115, 31, 'c', 0, ""), // Deterioration stage
	COMPLETE_118_C (118, RecordType.BIB, MARCType.CHIMARC, 115, 32, 'c', 0, ""), // Completeness
	/**
	 * Length 6 covers offsets 33 to 38.
	 */
	INSPDATE_119_C (119, RecordType.BIB, MARCType.CHIMARC, 115, 33, 'S', 6, ""), // Inspection date
	SPEC_MAT_120_C (120, RecordType.BIB, MARCType.CHIMARC, 116, 2, 'c', 0, ""), // Especific material designator
	MED_TYPE_121_C (121, RecordType.BIB, MARCType.CHIMARC, 116, 3, 'c', 0, ""), // Medium type
	MATFRAME_122_C (122, RecordType.BIB, MARCType.CHIMARC, 116, 4, 'c', 0, ""), // Material and frame rate
	COLOR_123_C (123, RecordType.BIB, MARCType.CHIMARC, 116, 5, 'c', 0, ""), // Color
	COLOR_124_C (124, RecordType.BIB, MARCType.CHIMARC, 120, 2, 'c', 0, ""), // Color
	INDEX_125_C (125, RecordType.BIB, MARCType.CHIMARC, 120, 3, 'c', 0, ""), // Index
	NARRTEXT_126_C (126, RecordType.BIB, MARCType.CHIMARC, 120, 4, 'c', 0, ""), // Naarrative and analytic text
	RELIEF_1_127_C (127, RecordType.BIB, MARCType.CHIMARC, 120, 5, 'c', 0, ""), // Relief
	RELIEF_2_128_C (128, RecordType.BIB, MARCType.CHIMARC, 120, 6, 'c', 0, ""), // Relief
	RELIEF_3_129_C (129, RecordType.BIB, MARCType.CHIMARC, 120, 7, 'c', 0, ""), // Relief
	RELIEF_4_130_C (130, RecordType.BIB, MARCType.CHIMARC, 120, 8, 'c', 0, ""), // Relief
	MAP_PROJ_131_C (131, RecordType.BIB, MARCType.CHIMARC, 120, 9, 'S', 2, ""), // Map projection
	PRIMMER1_132_C (132, RecordType.BIB, MARCType.CHIMARC, 120, 11, 'S', 2, ""), // Prime meridion
	PRIMMER2_133_C (133, RecordType.BIB, MARCType.CHIMARC, 120, 13, 'S', 2, ""), // Prime meridion
	PHYS_DIM_134_C (134, RecordType.BIB, MARCType.CHIMARC, 121, 2, 'c', 0, ""), // Physical dimensionality
	PRICART1_135_C (135, RecordType.BIB, MARCType.CHIMARC, 121, 3, 'c', 0, ""), // Primary cartographic image
	PRICART2_136_C (136, RecordType.BIB, MARCType.CHIMARC, 121, 4, 'c', 0, ""), // Primary cartographic image
	PHYS_MED_137_C (137, RecordType.BIB, MARCType.CHIMARC, 121, 5, 'S', 2, ""), // Physical medium
	CRE_TECH_138_C (138, RecordType.BIB, MARCType.CHIMARC, 121, 7, 'c', 0, ""), // Crection technique
	FORMREPR_139_C (139, RecordType.BIB, MARCType.CHIMARC, 121, 8, 'c', 0, ""), // Form of reproduction
	GEOD_ADJ_140_C (140, RecordType.BIB, MARCType.CHIMARC, 121, 9, 'c', 0, ""), // Geodetic adjustment
	PHYSFORM_141_C (141, RecordType.BIB, MARCType.CHIMARC, 121, 10, 'c', 0, ""), // Physical form
	/**
	 * No entry covers offsets 11 and 12 of control 121, so find returns null there.
	 */
	ALT_SENS_142_C (142, RecordType.BIB, MARCType.CHIMARC, 121, 13, 'c', 0, ""), // Type of electromagnetic sensor
	ATT_SENS_143_C (143, RecordType.BIB, MARCType.CHIMARC, 121, 14, 'c', 0, ""), // Type of electromagnetic sensor
	SPECBAND_144_C (144, RecordType.BIB, MARCType.CHIMARC, 121, 15, 'S', 2, ""), // Special band characteristic
	QUALIMAG_145_C (145, RecordType.BIB, MARCType.CHIMARC, 121, 17, 'c', 0, ""), // Quality of image
	CLOUDCVR_146_C (146, RecordType.BIB, MARCType.CHIMARC, 121, 18, 'p', 1, ""), // Cloud covre
	MEANVAL1_147_C (147, RecordType.BIB, MARCType.CHIMARC, 121, 19, 'c', 0, ""), // Mean value of cloud cover or sun angle
	MEANVAL2_148_C (148, RecordType.BIB, MARCType.CHIMARC, 121, 20, 'c', 0, ""), // Mean value of cloud cover or sun angle
	ERA_149_C (149, RecordType.BIB, MARCType.CHIMARC, 122, 2, 'c', 0, ""), // Era
	YEAR_150_C (150, RecordType.BIB, MARCType.CHIMARC, 122, 3, 'D', 4, ""), // Year
	MONTH_151_C (151, RecordType.BIB, MARCType.CHIMARC, 122, 7, 'p', 2, ""), // Month
	DAY_152_C (152, RecordType.BIB, MARCType.CHIMARC, 122, 9, 'p', 2, ""), // Day
	HOUR_153_C (153, RecordType.BIB, MARCType.CHIMARC, 122, 11, 'p', 2, ""), // Hour
	FORM_REL_154_C (154, RecordType.BIB, MARCType.CHIMARC, 126, 2, 'c', 0, ""), // Form of reproduction
	SPEED_155_C (155, RecordType.BIB, MARCType.CHIMARC, 126, 3, 'c', 0, ""), // Speed
	K_SOUND_156_C (156, RecordType.BIB, MARCType.CHIMARC, 126, 4, 'c', 0, ""), // Kind of sound
	GROOVEWD_157_C (157, RecordType.BIB, MARCType.CHIMARC, 126, 5, 'c', 0, ""), // Groove width
	DIAMETER_158_C (158, RecordType.BIB, MARCType.CHIMARC, 126, 6, 'c', 0, ""), // Dimeters
	TAPEWIDT_159_C (159, RecordType.BIB, MARCType.CHIMARC, 126, 7, 'c', 0, ""), // Tape width
	TAPECONF_160_C (160, RecordType.BIB, MARCType.CHIMARC, 126, 8, 'c', 0, ""), // Tape configuration
	ACC_MAT1_161_C (161, RecordType.BIB, MARCType.CHIMARC, 126, 9, 'c', 0, ""), // Accompanying material
	ACC_MAT2_162_C (162, RecordType.BIB, MARCType.CHIMARC, 126, 10, 'c', 0, ""), // Accompanying material
	ACC_MAT3_163_C (163, RecordType.BIB, MARCType.CHIMARC, 126, 11, 'c', 0, ""), // Accompanying material
	ACC_MAT4_164_C (164, RecordType.BIB, MARCType.CHIMARC, 126, 12, 'c', 0, ""), // Accompanying material
	ACC_MAT5_165_C (165, RecordType.BIB, MARCType.CHIMARC, 126, 13, 'c', 0, ""), // Accompanying material
	ACC_MAT6_166_C (166, RecordType.BIB, MARCType.CHIMARC, 126, 14, 'c', 0, ""), // Accompanying material
	REC_TECH_167_C (167, RecordType.BIB, MARCType.CHIMARC, 126, 15, 'c', 0, ""), // Recording technique
	DUP_TECH_168_C (168, RecordType.BIB, MARCType.CHIMARC, 126, 16, 'c', 0, ""), // Dup technique
	/**
	 * No entry covers offsets 17 and 18 of control 126, so find returns null there.
	 */
	KINDDISC_169_C (169, RecordType.BIB, MARCType.CHIMARC, 126, 19, 'c', 0, ""), // Kind of Disc
	MAT_TYPE_170_C (170, RecordType.BIB, MARCType.CHIMARC, 126, 20, 'c', 0, ""), // Material type
	KIND_CUT_171_C (171, RecordType.BIB, MARCType.CHIMARC, 126, 21, 'c', 0, ""), // Kind of cutting
	TYPE_RUB_172_C (172, RecordType.BIB, MARCType.CHIMARC, 129, 2, 'c', 0, ""), // Type of rubbing
	METHPROD_173_C (173, RecordType.BIB, MARCType.CHIMARC, 129, 3, 'c', 0, ""), // Method of production
	FORM_MAT_174_C (174, RecordType.BIB, MARCType.CHIMARC, 129, 4, 'S', 2, ""), // Form of material
	STYCALIG_175_C (175, RecordType.BIB, MARCType.CHIMARC, 129, 6, 'c', 0, ""), // Style calligraph
	STY_CHAR_176_C (176, RecordType.BIB, MARCType.CHIMARC, 129, 7, 'c', 0, ""), // Style characteristics
	COLORINK_177_C (177, RecordType.BIB, MARCType.CHIMARC, 129, 8, 'c', 0, ""), // Color ink
	FILETYPE_178_C (178, RecordType.BIB, MARCType.CHIMARC, 135, 2, 'c', 0, ""), // File type
	MAT_TYPE_179_C (179, RecordType.BIB, MARCType.CHIMARC, 135, 3, 'c', 0, ""), // Special material des
	COLOR_180_C (180, RecordType.BIB, MARCType.CHIMARC, 135, 4, 'c', 0, ""), // Color
	DIMENS_181_C (181, RecordType.BIB, MARCType.CHIMARC, 135, 5, 'c', 0, ""), // Dimensions
	SOUND_182_C (182, RecordType.BIB, MARCType.CHIMARC, 135, 6, 'c', 0, ""), // Sound
	// UNIMARC authority
	REC_LENGTH_0_U (0, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 0, 'p', 5, ""), // Record lenght, 267 possiblity
	/**
	 * UNIMARC ids restart at 0, the same numbers MARC21 and CHIMARC use, so only getById, whose
	 * key includes the MARC type, can reach every UNIMARC entry.
	 */
	REC_STAT_1_U (1, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 5, 'c', 0, ""), // Record status, 4
	REC_TYPE_2_U (2, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 6, 'c', 0, ""), // Type of record, z
	/**
	 * Length 3 covers offsets 7 to 9, so IND_CNT_4_U starts at 10.
	 */
	UNDEFINE_3_U (3, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 7, 'S', 3, ""), // Undefined, space
	IND_CNT_4_U (4, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 10, 'S', 1, ""), // Indicator count, 2
	SFLD_CNT_5_U (5, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 11, 'S', 1, ""), // Subfield code count, 2
	BASE_ADDRESS_6_U (6, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 12, 'p', 5, ""), // Base address of data, 1 ~ 5 digits
	ENC_LEVL_7_U (7, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 17, 'c', 0, ""), // Encoding level, n
	UNDEFINE_8_U (8, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 18, 'S', 2, ""), // Undefined, space 2
	LEN_FIELD_9_U (9, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 20, 'S', 1, ""), // Length of the lenght-of-field portion, 4
	LEN_START_10_U (10, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 21, 'S', 1, ""), // Length of the stating-character-position portion, 5
	UNDEFINE_11_U (11, RecordType.AUTHORITY, MARCType.UNIMARC, 0, 22, 'S', 2, ""), // Undefined, space
	REC_STAT_12_U (12, RecordType.AUTHORITY, MARCType.UNIMARC, 8, 40, 'c', 0, ""), // Record status, space n
	REC_TYPE_13_U (13, RecordType.AUTHORITY, MARCType.UNIMARC, 8, 41, 'c', 0, ""), // Type of record, b x
	UNDEFINE_14_U (14, RecordType.AUTHORITY, MARCType.UNIMARC, 8, 42, 'c', 0, ""), // Undefined, space
	ENC_LEVL_15_U (15, RecordType.AUTHORITY, MARCType.UNIMARC, 8, 43, 'c', 0, ""), // Encoding level, space, b, c, n, o, c, u, z
	UNDEFINE_16_U (16, RecordType.AUTHORITY, MARCType.UNIMARC, 8, 44, 'c', 0, ""), // Undefined, space
	UNDEFINE_17_U (17, RecordType.AUTHORITY, MARCType.UNIMARC, 8, 45, 'c', 0, ""), // Undefined, space
	DATE_ENT_18_U (18, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 2, 'S', 8, ""), // Date entered on file, yyyymmdd
	STATHEAD_19_U (19, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 10, 'c', 0, ""), // Status of heading, a, b, c, i, s
	/**
	 * (AUTHORITY, 100, 11, 3) resolves to LANG_CAT_21_C, declared earlier, so find never returns
	 * this entry.
	 */
	LANG_CAT_20_U (20, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 11, 'l', 4, ""), // Language code of cataloguing
	TRANSLIT_21_U (21, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 14, 'c', 0, ""), // Transliteration, a, b, c, d
	CHARSET1_22_U (22, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 15, 'p', 2, ""), // Character set of 1XX - 8XX
	CHARSET2_23_U (23, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 17, 'S', 2, ""), // Charset of 200 - 810
	ACHARST1_24_U (24, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 19, 'S', 2, ""), // Alternate charset of 200 - 800
	ACHARST2_25_U (25, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 21, 'S', 2, ""), // Alternate charset of 810
	SCRIPCAT_26_U (26, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 23, 'S', 2, ""), // Script of cataloguing
	SCRIPDIR_27_U (27, RecordType.AUTHORITY, MARCType.UNIMARC, 100, 25, 'c', 0, ""), // Script direction, a, b
	AGENCYTYPE_28_U (28, RecordType.AUTHORITY, MARCType.UNIMARC, 150, 2, 'c', 0, ""), // Type of agency, a - z
	CONFCODE_29_U (29, RecordType.AUTHORITY, MARCType.UNIMARC, 150, 3, 'c', 0, ""), // Conferene code, 0, 1
	TITLDATA_30_U (30, RecordType.AUTHORITY, MARCType.UNIMARC, 154, 2, 'c', 0, ""), // Type on title date, blank, a, b, c
	ENTITYCODE_31_U (31, RecordType.AUTHORITY, MARCType.UNIMARC, 154, 3, 'c', 0, ""), // Entity and attribute code, 0, 1
	// UNIMARC Bibliographic
	REC_LENGTH_32_U (32, RecordType.BIB, MARCType.UNIMARC, 0, 0, 'p', 5, ""), // record length
	REC_STAT_33_U (33, RecordType.BIB, MARCType.UNIMARC, 0, 5, 'c', 0, ""), // record status
	REC_TYPE_34_U (34, RecordType.BIB, MARCType.UNIMARC, 0, 6, 'c', 0, ""), // type of record, a, c, d, e, f, g, i, j, k, l, m, o, p, t, v
	BIB_LEVL_35_U (35, RecordType.BIB, MARCType.UNIMARC, 0, 7, 'c', 0, ""), // bibliography level, a, b, c, d, i, m, s
	HIER_LVL_36_U (36, RecordType.BIB, MARCType.UNIMARC, 0, 8, 'c', 0, ""), // Hierarchical record level, 0, 1, 2
	UNDEFINE_37_U (37, RecordType.BIB, MARCType.UNIMARC, 0, 9, 'S', 1, ""), // undefined, space
	IND_CNT_38_U (38, RecordType.BIB, MARCType.UNIMARC, 0, 10, 'S', 1, ""), // indicator count, 2
	SFLD_CNT_39_U (39, RecordType.BIB, MARCType.UNIMARC, 0, 11, 'S', 1, ""), // subfield count, 2
	BASE_ADDRESS_40_U (40, RecordType.BIB, MARCType.UNIMARC, 0, 12, 'p', 5, ""), // base address of data, 1 - 5
	ENC_LEVL_41_U (41, RecordType.BIB, MARCType.UNIMARC, 0, 17, 'c', 0, ""), // encoding level, f, u, k, l, m, n
	CAT_FORM_42_U (42, RecordType.BIB, MARCType.UNIMARC, 0, 18, 'c', 0, ""), // cataloguing form, blank, a, i, n, c, u
	UNDEFINE_43_U (43, RecordType.BIB, MARCType.UNIMARC, 0, 19, 'S', 1, ""), // undefined, blank
	LEN_FIELD_44_U (44, RecordType.BIB, MARCType.UNIMARC, 0, 20, 'S', 1, ""), // Length of the lenght-of-field portion, 4
	LEN_START_45_U (45, RecordType.BIB, MARCType.UNIMARC, 0, 21, 'S', 1, ""), // Length of the stating-character-position portion, 5
	LEN_IMPL_46_U (46, RecordType.BIB, MARCType.UNIMARC, 0, 22, 'S', 1, ""), // Length of the implementation-defined portion, 0
	UNDEFINE_47_U (47, RecordType.BIB, MARCType.UNIMARC, 0, 23, 'S', 1, ""), // Undefined, space
	REC_STAT_48_U (48, RecordType.BIB, MARCType.UNIMARC, 8, 40, 'c', 0, ""), // record status, 0, d
	REC_TYPE_49_U (49, RecordType.BIB, MARCType.UNIMARC, 8, 41, 'c', 0, ""), // type of record, a, c, d, e, f, g, i, j, k, l, m, o, p, t, v
	BIB_LEVL_50_U (50, RecordType.BIB, MARCType.UNIMARC, 8, 42, 'c', 0, ""), // bibliographic level, a, b, c, d, i, m, s
	ENC_LEVL_51_U (51, RecordType.BIB, MARCType.UNIMARC, 8, 43, 'c', 0, ""), // encoding level, f, u, k, l, m, n
	CAT_FORM_52_U (52, RecordType.BIB, MARCType.UNIMARC, 8, 44, 'c', 0, ""), // cataloguing form
	HIER_LVL_53_U (53, RecordType.BIB, MARCType.UNIMARC, 8, 45, 'c', 0, ""), // Hierarchical record level
	DATE_ENT_54_U (54, RecordType.BIB, MARCType.UNIMARC, 100, 2, 'S', 8, ""), // date entered on file, yyyymmdd
	PUB_TYPE_55_U (55, RecordType.BIB, MARCType.UNIMARC, 100, 10, 'c', 0, ""), // type of publication data, blank, a,, b, c, d, e, f, r, u, y, z
	DATE_ONE_56_U (56, RecordType.BIB, MARCType.UNIMARC, 100, 11, 'D', 4, ""), // first date
	DATE_TWO_57_U (57, RecordType.BIB, MARCType.UNIMARC, 100, 15, 'D', 4, ""), // second date
	TARGAUD1_58_U (58, RecordType.BIB, MARCType.UNIMARC, 100, 19, 'c', 0, ""), // target audience 1, blank, a, b, c, d, e
	TARGAUD2_59_U (59, RecordType.BIB, MARCType.UNIMARC, 100, 20, 'c', 0, ""), // target audience 2, blank, a, b, c, d, e, f, g
	TARGAUD3_60_U (60, RecordType.BIB, MARCType.UNIMARC, 100, 21, 'c', 0, ""), // target audience 3, blank, a, z
	GOVT_PUB_61_U (61, RecordType.BIB, MARCType.UNIMARC, 100, 22, 'c', 0, ""), // government publication, blank, a, b, z
	MOD_REC_62_U (62, RecordType.BIB, MARCType.UNIMARC, 100, 23, 'p', 1, ""), // Modified record, 0, 1
	/**
	 * The type is 'l', so the length is 3. It covers 24 to 26, so TRANSLIT_64_U starts at 27.
	 */
	LANG_CAT_63_U (63, RecordType.BIB, MARCType.UNIMARC, 100, 24, 'l', 4, ""), // language of publications
	TRANSLIT_64_U (64, RecordType.BIB, MARCType.UNIMARC, 100, 27, 'c', 0, ""), // transliteration scheme
	CHARSET1_65_U (65, RecordType.BIB, MARCType.UNIMARC, 100, 28, 'p', 2, ""), // 2 - 3 charset 0- 700 and $8
	CHARSET2_66_U (66, RecordType.BIB, MARCType.UNIMARC, 100, 30, 'S', 2, ""), // character set 910 and 950
	ACHARST1_67_U (67, RecordType.BIB, MARCType.UNIMARC, 100, 32, 'S', 2, ""), // alt charset 2 - 3
	ACHARST2_68_U (68, RecordType.BIB, MARCType.UNIMARC, 100, 34, 'S', 2, ""), // alt charset 910 and 950
	SCRTITLE_69_U (69, RecordType.BIB, MARCType.UNIMARC, 100, 36, 'S', 2, ""), // script of title
	ILLCODE1_70_U (70, RecordType.BIB, MARCType.UNIMARC, 105, 2, 'c', 0, ""), // illustration code 1, 2, 3, 4
	ILLCODE2_71_U (71, RecordType.BIB, MARCType.UNIMARC, 105, 3, 'c', 0, ""), // illustration code 1, 2, 3, 4
	ILLCODE3_72_U (72, RecordType.BIB, MARCType.UNIMARC, 105, 4, 'c', 0, ""), // illustration code 1, 2, 3, 4
	ILLCODE4_73_U (73, RecordType.BIB, MARCType.UNIMARC, 105, 5, 'c', 0, ""), // illustration code 1, 2, 3, 4
	FORMCNT1_74_U (74, RecordType.BIB, MARCType.UNIMARC, 105, 6, 'c', 0, ""), // form of content, a, b, c, d, e, f, g, h, i, y, w, z
	FORMCNT2_75_U (75, RecordType.BIB, MARCType.UNIMARC, 105, 7, 'c', 0, ""), // form of content, a, b, c, d, e, f, g, h, i, y, w, z
	FORMCNT3_76_U (76, RecordType.BIB, MARCType.UNIMARC, 105, 8, 'c', 0, ""), // form of content, a, b, c, d, e, f, g, h, i, y, w, z
	FORMCNT4_77_U (77, RecordType.BIB, MARCType.UNIMARC, 105, 9, 'c', 0, ""), // form of content, a, b, c, d, e, f, g, h, i, y, w, z
	CONF_MTG_78_U (78, RecordType.BIB, MARCType.UNIMARC, 105, 10, 'p', 1, ""), // conference or meetting, 0, 1
	FESTSCH_79_U (79, RecordType.BIB, MARCType.UNIMARC, 105, 11, 'p', 1, ""), // festschrift, 0, 1	
	INDEX_80_U (80, RecordType.BIB, MARCType.UNIMARC, 105, 12, 'p', 1, ""), // index, 0, 1
	LIT_CODE_81_U (81, RecordType.BIB, MARCType.UNIMARC, 105, 13, 'c', 0, ""), // literary code, 	blank, b, c, d, f, g, h, i, j, m, p, w, y
	BIOG_82_U (82, RecordType.BIB, MARCType.UNIMARC, 105, 14, 'c', 0, ""), // biography, blank, b, c, d
	MEDDESIG_83_U (83, RecordType.BIB, MARCType.UNIMARC, 106, 2, 'c', 0, ""), // Medium of performance
	TYPE_SER_84_U (84, RecordType.BIB, MARCType.UNIMARC, 110, 2, 'c', 0, ""), // type of serie, b, c, d, l, m, n, p, p, w, y, z
	FREQ_85_U (85, RecordType.BIB, MARCType.UNIMARC, 110, 3, 'c', 0, ""), // frequency, a, b, c, d, e, f, g, h, i, j, k, l, m, q, r, s, t, u, v, w, y, z
	REGULAR_86_U (86, RecordType.BIB, MARCType.UNIMARC, 110, 4, 'c', 0, ""), // regularity, n, r, u, x, y
	TYPE_MAT_87_U (87, RecordType.BIB, MARCType.UNIMARC, 110, 5, 'c', 0, ""), // type of material, blank, a, b y, z
	NATCONT1_88_U (88, RecordType.BIB, MARCType.UNIMARC, 110, 6, 'c', 0, ""), // nature of content 1, a, b, c, d, e, f, g, i, j, k, l, o, p, y, z
	NATCONT2_89_U (89, RecordType.BIB, MARCType.UNIMARC, 110, 7, 'c', 0, ""), // nature of content 2
	NATCONT3_90_U (90, RecordType.BIB, MARCType.UNIMARC, 110, 8, 'c', 0, ""), // nature of content 3
	CONF_PUB_91_U (91, RecordType.BIB, MARCType.UNIMARC, 110, 9, 'p', 1, ""), // conference publication, blank, 0, 1, y, z
	TITLPAGE_92_U (92, RecordType.BIB, MARCType.UNIMARC, 110, 10, 'c', 0, ""), // title page, blank, a, b, d, p, y, z
	INDXAVAL_93_U (93, RecordType.BIB, MARCType.UNIMARC, 110, 11, 'c', 0, ""), // index availability/aids, 0, 1, a, d, y, z
	CUM_INDX_94_U (94, RecordType.BIB, MARCType.UNIMARC, 110, 12, 'p', 1, ""), // cumulative index, 0, 1
	TYPE_MAT_95_U (95, RecordType.BIB, MARCType.UNIMARC, 115, 2, 'c', 0, ""), // type of material, a, b, c, d, e, f, g, h, i, u, y, z
	LENGTH_96_U (96, RecordType.BIB, MARCType.UNIMARC, 115, 3, 'p', 3, ""), // length, 001 - 999
	COLOUR_97_U (97, RecordType.BIB, MARCType.UNIMARC, 115, 6, 'c', 0, ""), // colour
	SOUND_98_U (98, RecordType.BIB, MARCType.UNIMARC, 115, 7, 'c', 0, ""), // sound, a, b, c, d, e, f, g, h, y
	MEDIA_S_99_U (99, RecordType.BIB, MARCType.UNIMARC, 115, 8, 'c', 0, ""), // Media for sound, a, b, c, d, e, f, g, h, i, j, k, m, n, o, z
	DIMENSNS_100_U (100, RecordType.BIB, MARCType.UNIMARC, 115, 9, 'c', 0, ""), // dimensions
	FORM_REL_101_U (101, RecordType.BIB, MARCType.UNIMARC, 115, 10, 'c', 0, ""), // form of reproduction, blank, a, b, c, d, u, y, z
	TECHNIQ_102_U (102, RecordType.BIB, MARCType.UNIMARC, 115, 11, 'c', 0, ""), // Techniqiue, a, b, c, d
	PRES_FMT_103_U (103, RecordType.BIB, MARCType.UNIMARC, 115, 12, 'c', 0, ""), // presentation format, a, b, c, d
	ACC_MAT1_104_U (104, RecordType.BIB, MARCType.UNIMARC, 115, 13, 'c', 0, ""), // accompanying material, blank, a, d, f, g, h, i, j,  w, y, z
	ACC_MAT2_105_U (105, RecordType.BIB, MARCType.UNIMARC, 115, 14, 'c', 0, ""), // accompanying material 2
	ACC_MAT3_106_U (106, RecordType.BIB, MARCType.UNIMARC, 115, 15, 'c', 0, ""), // accompanying material 2
	ACC_MAT4_107_U (107, RecordType.BIB, MARCType.UNIMARC, 115, 16, 'c', 0, ""), // accompanying material 2
	FORM_REL_108_U (108, RecordType.BIB, MARCType.UNIMARC, 115, 17, 'c', 0, ""), // form of reproduction, blank, d
	PRES_FMT_109_U (109, RecordType.BIB, MARCType.UNIMARC, 115, 18, 'c', 0, ""), // Presentation format, a, c, z
	BASEEMUL_110_U (110, RecordType.BIB, MARCType.UNIMARC, 115, 19, 'c', 0, ""), // base/emulsion, a, b, c, d, e, f, g, h, i, z
	SSUPMAT_111_U (111, RecordType.BIB, MARCType.UNIMARC, 115, 20, 'c', 0, ""), // secondary support material, a, b, c, d, e, f, g, h, z
	BROADSTD_112_U (112, RecordType.BIB, MARCType.UNIMARC, 115, 21, 'c', 0, ""), // broadcast standard, a, b, c, d, e, d, g, h, i, j, k, l, m, n, o, r, u, v, w, y, z
	GENERATN_113_U (113, RecordType.BIB, MARCType.UNIMARC, 115, 24, 'c', 0, ""), // generation, blank, a, b, c, d, u, y, z
	PRODELMT_114_U (114, RecordType.BIB, MARCType.UNIMARC, 115, 25, 'c', 0, ""), // production elements, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, w, y, z
	CATCOLOR_115_U (115, RecordType.BIB, MARCType.UNIMARC, 115, 26, 'c', 0, ""), // color cartridge, blank, a, b, c, y, z
	FILMEMUL_116_U (116, RecordType.BIB, MARCType.UNIMARC, 115, 27, 'c', 0, ""), // Film emulsion, a, b, c, d, e, f, g, h, y, z
	FILMBASE_117_U (117, RecordType.BIB, MARCType.UNIMARC, 115, 28, 'c', 0, ""), // film base, blank, a, b, e, m, n, y, z
	KNDSOUND_118_U (118, RecordType.BIB, MARCType.UNIMARC, 115, 29, 'c', 0, ""), // Kind of sound, a, b, c, d, y, z
	KNDSTOCK_119_U (119, RecordType.BIB, MARCType.UNIMARC, 115, 30, 'c', 0, ""), // kind of stock, a, b, h, y, z
	DETSTAGE_120_U (120, RecordType.BIB, MARCType.UNIMARC, 115, 31, 'c', 0, ""), // Deterioration stage, a, b, c, d, y, z
	COMPLETE_121_U (121, RecordType.BIB, MARCType.UNIMARC, 115, 32, 'c', 0, ""), // completeness, a, b, c, d, y, z
	/**
	 * Length 6 covers offsets 33 to 38.
	 */
	INSPDATE_122_U (122, RecordType.BIB, MARCType.UNIMARC, 115, 33, 'p', 6, ""), // inspection date, 000000 - 999999
	SPEC_MAT_123_U (123, RecordType.BIB, MARCType.UNIMARC, 116, 2, 'c', 0, ""), // Specific material designation, a
	PRIS_MAT_124_U (124, RecordType.BIB, MARCType.UNIMARC, 116, 3, 'c', 0, ""), // Primary support material, a, b, c, d, e, f, h, i, j, k, l, n, o, q, r, u, y, z
	SECS_MAT_125_U (125, RecordType.BIB, MARCType.UNIMARC, 116, 4, 'c', 0, ""), // Secondary support material, b, c, f, g, h, j, m, n, o, u, y, z
	COLOUR_126_U (126, RecordType.BIB, MARCType.UNIMARC, 116, 5, 'c', 0, ""), // Colour, blank, c, m, u, y, z
	TECHDRW1_127_U (127, RecordType.BIB, MARCType.UNIMARC, 116, 6, 'S', 2, ""), // Technique of drawing, ab - ww
	TECHDRW2_128_U (128, RecordType.BIB, MARCType.UNIMARC, 116, 8, 'S', 2, ""), // Technique of drawing, ab - ww
	TECHDRW3_129_U (129, RecordType.BIB, MARCType.UNIMARC, 116, 10, 'S', 2, ""), // Technique of drawing, ab - ww
	TECHPRT1_130_U (130, RecordType.BIB, MARCType.UNIMARC, 116, 12, 'S', 2, ""), // Technique of printing, ab - ww
	TECHPRT2_131_U (131, RecordType.BIB, MARCType.UNIMARC, 116, 14, 'S', 2, ""), // Technique of printing, ab - ww
	TECHPRT3_132_U (132, RecordType.BIB, MARCType.UNIMARC, 116, 16, 'S', 2, ""), // Technique of printing, ab - ww
	FUNC_DES_133_U (133, RecordType.BIB, MARCType.UNIMARC, 116, 18, 'S', 2, ""), // Function designation, ab - ww
	SPEC_MAT_134_U (134, RecordType.BIB, MARCType.UNIMARC, 117, 2, 'S', 2, ""), // Specific material designation, ab - ww
	MAT_1_135_U (135, RecordType.BIB, MARCType.UNIMARC, 117, 4, 'S', 2, ""), // Accompanying material 1, ab - ww
	MAT_2_136_U (136, RecordType.BIB, MARCType.UNIMARC, 117, 6, 'S', 2, ""), // Accompanying material 2, ab - ww
	MAT_3_137_U (137, RecordType.BIB, MARCType.UNIMARC, 117, 8, 'S', 2, ""), // Accompanying material 3, ab - ww
	COLOUR_138_U (138, RecordType.BIB, MARCType.UNIMARC, 117, 10, 'c', 0, ""), // Colour, blank, a, b, c, m, y, z
	COLOUR_139_U (139, RecordType.BIB, MARCType.UNIMARC, 120, 2, 'c', 0, ""), // Colour
	INDEX_140_U (140, RecordType.BIB, MARCType.UNIMARC, 120, 3, 'c', 0, ""), // index, 0, 1
	NARRTEXT_141_U (141, RecordType.BIB, MARCType.UNIMARC, 120, 4, 'c', 0, ""), // narration and analytic text, 0, 1
	RELIEF_1_142_U (142, RecordType.BIB, MARCType.UNIMARC, 120, 5, 'c', 0, ""), // relief, blank, a, b, c, d, e, f, g, y, z
	RELIEF_2_143_U (143, RecordType.BIB, MARCType.UNIMARC, 120, 6, 'c', 0, ""), // Relief
	RELIEF_3_144_U (144, RecordType.BIB, MARCType.UNIMARC, 120, 7, 'c', 0, ""), // Relief
	RELIEF_4_145_U (145, RecordType.BIB, MARCType.UNIMARC, 120, 8, 'c', 0, ""), // Relief
	MAP_PROJ_146_U (146, RecordType.BIB, MARCType.UNIMARC, 120, 9, 'S', 2, ""), // Map projection, ###, ___
	PRIMMER1_147_U (147, RecordType.BIB, MARCType.UNIMARC, 120, 11, 'S', 2, ""), // Prime meridion
	PRIMMER2_148_U (148, RecordType.BIB, MARCType.UNIMARC, 120, 13, 'S', 2, ""), // Prime meridion
	PHYSDIM_149_U (149, RecordType.BIB, MARCType.UNIMARC, 121, 2, 'c', 0, ""), // physical dimensionality, blank, a, b, c, d, e, y, z
	PCARTIM1_150_U (150, RecordType.BIB, MARCType.UNIMARC, 121, 3, 'c', 0, ""), // primary cartographic image
	PCARTIM2_151_U (151, RecordType.BIB, MARCType.UNIMARC, 121, 4, 'c', 0, ""), // Primary cartographic image
	PHYSMED_152_U (152, RecordType.BIB, MARCType.UNIMARC, 121, 5, 'S', 2, ""), // Physical medium
	CRE_TECH_153_U (153, RecordType.BIB, MARCType.UNIMARC, 121, 7, 'c', 0, ""), // creation technique, a, b, c, d, e, f, g, y, z
	FORMREPR_154_U (154, RecordType.BIB, MARCType.UNIMARC, 121, 8, 'c', 0, ""), // Form of reproduction
	GEOD_ADJ_155_U (155, RecordType.BIB, MARCType.UNIMARC, 121, 9, 'c', 0, ""), // geodatic adjustment, a, b, c, y, z
	PHYSFORM_156_U (156, RecordType.BIB, MARCType.UNIMARC, 121, 10, 'c', 0, ""), // physical form
	ALT_SENS_157_U (157, RecordType.BIB, MARCType.UNIMARC, 121, 13, 'c', 0, ""), // altitude of sensor
	ATT_SENS_158_U (158, RecordType.BIB, MARCType.UNIMARC, 121, 14, 'c', 0, ""), // attitude of sensor
	SPECBAND_159_U (159, RecordType.BIB, MARCType.UNIMARC, 121, 15, 'S', 2, ""), // special band characteristic
	QUALIMAG_160_U (160, RecordType.BIB, MARCType.UNIMARC, 121, 17, 'c', 0, ""), // Quality of image
	CLOUDCVR_161_U (161, RecordType.BIB, MARCType.UNIMARC, 121, 18, 'p', 1, ""), // Cloud cover
	GRND_RES_162_U (162, RecordType.BIB, MARCType.UNIMARC, 121, 19, 'c', 0, ""), // ground resolution
	MET_UNIT_163_U (163, RecordType.BIB, MARCType.UNIMARC, 121, 20, 'c', 0, ""), // metric unit, a, b, c, d
	ERA_164_U (164, RecordType.BIB, MARCType.UNIMARC, 122, 2, 'c', 0, ""), // era
	YEAR_165_U (165, RecordType.BIB, MARCType.UNIMARC, 122, 3, 'D', 4, ""), // Year
	MONTH_166_U (166, RecordType.BIB, MARCType.UNIMARC, 122, 7, 'p', 2, ""), // Month
	DAY_167_U (167, RecordType.BIB, MARCType.UNIMARC, 122, 9, 'p', 2, ""), // Day
	TIME_168_U (168, RecordType.BIB, MARCType.UNIMARC, 122, 11, 'p', 2, ""), // Time
	TYPSCORE_169_U (169, RecordType.BIB, MARCType.UNIMARC, 125, 2, 'c', 0, ""), // Type of score, blank, a, b, c, y, z
	PARTS_170_U (170, RecordType.BIB, MARCType.UNIMARC, 125, 3, 'c', 0, ""), // parts, blank, a, b, c, y, z
	LITTEXT1_171_U (171, RecordType.BIB, MARCType.UNIMARC, 125, 6, 'c', 0, ""), // literary text for sound recording, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, y, z
	LITTEXT2_172_U (172, RecordType.BIB, MARCType.UNIMARC, 125, 7, 'c', 0, ""), // literary text for sound recording 2
	SPEC_MAT_173_U (173, RecordType.BIB, MARCType.UNIMARC, 130, 2, 'c', 0, ""), // Specific material designation [tape], a
	POLARITY_174_U (174, RecordType.BIB, MARCType.UNIMARC, 130, 3, 'c', 0, ""), // polarity, a, b
	DIMENSNS_175_U (175, RecordType.BIB, MARCType.UNIMARC, 130, 4, 'c', 0, ""), // Dimensions, a, b, c ,d, e, f
	REDRATIO_176_U (176, RecordType.BIB, MARCType.UNIMARC, 130, 5, 'c', 0, ""), // reduction ratio, a, b, c, d
	/**
	 * Length 3 covers offsets 6 to 8, so COLOUR_178_U starts at 9.
	 */
	SPECRRAT_177_U (177, RecordType.BIB, MARCType.UNIMARC, 130, 6, 'S', 3, ""), // Special reduction ratio, #, #, #
	COLOUR_178_U (178, RecordType.BIB, MARCType.UNIMARC, 130, 9, 'c', 0, ""), // Colour
	EMULFILM_179_U (179, RecordType.BIB, MARCType.UNIMARC, 130, 10, 'c', 0, ""), // emulsion on film, a, b, c
	GENERATN_180_U (180, RecordType.BIB, MARCType.UNIMARC, 130, 11, 'c', 0, ""), // generation
	BASEFILM_181_U (181, RecordType.BIB, MARCType.UNIMARC, 130, 12, 'c', 0, ""), // Base of film
	TYPERES_182_U (182, RecordType.BIB, MARCType.UNIMARC, 135, 2, 'c', 0, ""), // type of resource, a, b, c, y, z
	SPEC_MAT_183_U (183, RecordType.BIB, MARCType.UNIMARC, 135, 3, 'c', 0, ""), // Specific material designator, a, b, c, y, z
	COLOUR_184_U (184, RecordType.BIB, MARCType.UNIMARC, 135, 4, 'c', 0, ""), // colour, a, b, c, y, z
	DIMENSNS_185_U (185, RecordType.BIB, MARCType.UNIMARC, 135, 5, 'c', 0, ""), // dimensions
	SOUND_186_U (186, RecordType.BIB, MARCType.UNIMARC, 135, 6, 'c', 0, ""), // sound, a, b, c, y, z
	/**
	 * The type is 'l', so getLength returns 3 even though the stored value is 0. The entry spans 7
	 * to 9, NUMFILES_188_U starts at 10, and find matches it only with length 3.
	 */
	IMAGEBIT_187_U (187, RecordType.BIB, MARCType.UNIMARC, 135, 7, 'l', 0, ""), // image bit depth
	NUMFILES_188_U (188, RecordType.BIB, MARCType.UNIMARC, 135, 10, 'c', 0, ""), // number of files, a, b, c, d, y, z
	QATARGET_189_U (189, RecordType.BIB, MARCType.UNIMARC, 135, 11, 'c', 0, ""), // Quality assurance target, n, y, z, 1, 2
	SOURCE_190_U (190, RecordType.BIB, MARCType.UNIMARC, 135, 12, 'c', 0, ""), // Antecedent/source, a, b, c, d, y, z
	COMPRESS_191_U (191, RecordType.BIB, MARCType.UNIMARC, 135, 13, 'c', 0, ""), // compression, a, b, c, d, y, z
	REFORM_Q_192_U (192, RecordType.BIB, MARCType.UNIMARC, 135, 14, 'c', 0, ""), // reformatting quality
	ILLBOOK1_193_U (193, RecordType.BIB, MARCType.UNIMARC, 140, 2, 'c', 0, ""), // Illustration of book, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, y, z
	ILLBOOK2_194_U (194, RecordType.BIB, MARCType.UNIMARC, 140, 3, 'c', 0, ""), // Illustration of book
	ILLBOOK3_195_U (195, RecordType.BIB, MARCType.UNIMARC, 140, 4, 'c', 0, ""), // Illustration of book
	ILLBOOK4_196_U (196, RecordType.BIB, MARCType.UNIMARC, 140, 5, 'c', 0, ""), // Illustration of book
	ILLPLAT1_197_U (197, RecordType.BIB, MARCType.UNIMARC, 140, 6, 'c', 0, ""), // Illustration of plats, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, y, z
	ILLPLAT2_198_U (198, RecordType.BIB, MARCType.UNIMARC, 140, 7, 'c', 0, ""), // Illustration of plats
	ILLPLAT3_199_U (199, RecordType.BIB, MARCType.UNIMARC, 140, 8, 'c', 0, ""), // Illustration of plats
	ILLPLAT4_200_U (200, RecordType.BIB, MARCType.UNIMARC, 140, 9, 'c', 0, ""), // Illustration of plats 
	ILL_TECH_201_U (201, RecordType.BIB, MARCType.UNIMARC, 140, 10, 'c', 0, ""), // illustration technique, a, b, c, y, z
	FORMCNT1_202_U (202, RecordType.BIB, MARCType.UNIMARC, 140, 11, 'S', 2, ""), // form of contents, ab - ww
	FORMCNT2_203_U (203, RecordType.BIB, MARCType.UNIMARC, 140, 13, 'S', 2, ""), // form of contents, ab - ww
	FORMCNT3_204_U (204, RecordType.BIB, MARCType.UNIMARC, 140, 15, 'S', 2, ""), // form of contents, ab - ww
	FORMCNT4_205_U (205, RecordType.BIB, MARCType.UNIMARC, 140, 17, 'S', 2, ""), // form of contents, ab - ww
	LIT_CODE_206_U (206, RecordType.BIB, MARCType.UNIMARC, 140, 19, 'S', 2, ""), // literary code, ab - ww
	BIO_CODE_207_U (207, RecordType.BIB, MARCType.UNIMARC, 140, 21, 'c', 0, ""), // biography code, blank, b, c, d, y, z
	SMATBOOK_208_U (208, RecordType.BIB, MARCType.UNIMARC, 140, 22, 'c', 0, ""), // supplementary material/book, blank, a, b, c, d, e, f, g, h, i, j, k, y, z
	SMATPLAT_209_U (209, RecordType.BIB, MARCType.UNIMARC, 140, 23, 'c', 0, ""), // supplementary material/plate, blank, a, b, c, d, y, z
	WATERMRK_210_U (210, RecordType.BIB, MARCType.UNIMARC, 140, 24, 'p', 1, ""), // Watermarks, 0, 1
	PRINTDEV_211_U (211, RecordType.BIB, MARCType.UNIMARC, 140, 25, 'p', 1, ""), // Printer devices, 0, 1
	PUBL_DEV_212_U (212, RecordType.BIB, MARCType.UNIMARC, 140, 26, 'p', 1, ""), // publisher devices, 0, 1
	ORN_DEV_213_U (213, RecordType.BIB, MARCType.UNIMARC, 140, 27, 'p', 1, ""), // ornamental devices, 0, 1
	UNDEFINE_214_U (214, RecordType.BIB, MARCType.UNIMARC, 140, 28, 'S', 2, ""), // undefined
	BINDMAT1_215_U (215, RecordType.BIB, MARCType.UNIMARC, 141, 2, 'c', 0, ""), // Binding material, a, b, c, d, e, f, g, h, i, j, k, y, m, n, o, p, y, z
	BINDMAT2_216_U (216, RecordType.BIB, MARCType.UNIMARC, 141, 3, 'c', 0, ""), // Binding material 2
	BINDMAT3_217_U (217, RecordType.BIB, MARCType.UNIMARC, 141, 4, 'c', 0, ""), // Binding material 3
	TYPEBIND_218_U (218, RecordType.BIB, MARCType.UNIMARC, 141, 5, 'c', 0, ""), // type of binding, a, b, c, d, e, f, g, y, z 
	BND_WITH_219_U (219, RecordType.BIB, MARCType.UNIMARC, 141, 6, 'p', 1, ""), // bound with bindings, 0, 1
	STBINDPR_220_U (220, RecordType.BIB, MARCType.UNIMARC, 141, 7, 'c', 0, ""), // state of binding/printing, a, b, c, d, e, y, z
	STBOOKP1_221_U (221, RecordType.BIB, MARCType.UNIMARC, 141, 8, 'c', 0, ""), // state of books/plates 1, a, b, c, d, e, y, z
	STBOOKP2_222_U (222, RecordType.BIB, MARCType.UNIMARC, 141, 9, 'c', 0, ""); // state of books/plates 2, a, b, c, d, e, y, z

	/**
	 * Unique only within one MARC type. The MARC21, CHIMARC and UNIMARC blocks each number from 0
	 * or 1, so an id alone does not identify a constant.
	 */
	private int nId;
	private RecordType recordType; // record type
	private MARCType marcType;
	/**
	 * The values in this table are 0 for leader entries, 6, 7 and 8, and, in CHIMARC and UNIMARC
	 * entries only, numbers of 100 and above.
	 */
	private int nControlNum; // control number
	/**
	 * Zero-based start position inside that control. An entry covers offset to offset +
	 * getLength() - 1.
	 */
	private int nOffset; // offset
	private char cType; // control type
	/**
	 * getLength reads this only for 'p', 'S', 'D', 'P', 'u' and 'd'. For 'c' the length is 1 and
	 * for 'l' it is 3, whatever is stored here; COUNTRY_268 stores 5 but spans 3.
	 */
	private int nValidity; // data length for the variable-length types
	/**
	 * Either empty or letter codes, some in two groups split by a comma. Neither find nor getById
	 * reads it.
	 */
	private String controlTags;

	// keyed by id followed by the MARC type name
	private static Map<String, ControlFieldMap> BY_ID;

	static {
		// Runs after every constant has been built, since enum constants are initialised before
		// later static initialisers, so values() and the getters already return filled-in data
		// here.
		ControlFieldMap [] all = ControlFieldMap.values();

		BY_ID = new HashMap<String, ControlFieldMap>();
		// Covers all three MARC types. Ids repeat across them, which is why the key needs the MARC
		// type as well.
		for(ControlFieldMap fieldMap : all){
			// Example: IND_CNT_5_C gets the key "5" followed by the string form of CHIMARC, while
			// IND_CNT_5 gets "5" followed by that of MARC21. If two constants ever built the same
			// key, put would silently keep the later one.
			BY_ID.put(String.valueOf(fieldMap.getId()) + fieldMap.getMARCType(), fieldMap);
		}
	}

	/**
	 * Stores the arguments as given and checks none of them. A type letter outside getLength's
	 * cases only fails later, when getLength or find reaches this constant.
	 */
	ControlFieldMap(int nId, RecordType recordType, MARCType marcType, int nControlNum, int nOffset, char cType, int nValidity, String controlTags){
		this.nId = nId;
		this.recordType = recordType;
		this.marcType = marcType;
		this.nControlNum = nControlNum;
		this.nOffset = nOffset;
		this.cType = cType;
		this.nValidity = nValidity;
		this.controlTags = controlTags;
	}

	/**
	 * Builds the key the same way as the static block; the two must stay in step or every lookup
	 * misses. Returns null for an id the MARC type lacks, e.g. getById(300, MARCType.CHIMARC),
	 * since CHIMARC ids stop at 182. A null marcType builds a key ending in "null" and also
	 * returns null.
	 */
	public static ControlFieldMap getById(int nId, MARCType marcType){
		return BY_ID.get(String.valueOf(nId) + marcType);
	}

	/**
	 * Linear scan in declaration order, so the first matching constant wins and moving a constant
	 * can change what find returns. MARC type and controlTags are not compared. nLength must be
	 * the value getLength reports, i.e. 1 for 'c' and 3 for 'l', not the stored nValidity.
	 * values() hands back a fresh copy of the whole array on each call.
	 */
	public static ControlFieldMap find(RecordType recordType, int nControlNum, int nOffset, int nLength){
		ControlFieldMap[] all = ControlFieldMap.values();
		for(ControlFieldMap map : all){
			// Enum equals is identity, so a null recordType matches nothing and the scan ends in
			// null instead of throwing. getLength is called on each candidate that passes the
			// first three tests, so a constant with an unknown type there makes the call throw.
			if( map.getRecordType().equals(recordType) && map.getControlNum() == nControlNum &&
					map.getOffset() == nOffset && map.getLength() == nLength){
				return map;
			}
		}

		// No constant matched all four values, including the gaps between entries noted above.
		return null;
	}

	public int getId(){
		return nId;
	}

	public int getControlNum(){
		return nControlNum;
	}

	public int getOffset(){
		return nOffset;
	}

	public char getType(){
		return cType;
	}

	public String getControlTags(){
		return controlTags;
	}

	public MARCType getMARCType(){
		return marcType;
	}

	public RecordType getRecordType(){
		return recordType;
	}

	// return data length of a special controlfield
	public int getLength(){
		// The value find compares against. It is not always nValidity: 'c' and 'l' have fixed
		// lengths.
		switch(cType){
		case 'p':
		case 'S':
		case 'D':
		case 'P':
			return nValidity;
		// Fixed at 3 whatever nValidity holds; the table stores 0, 4 or 5 for these entries.
		case 'l':
			return 3;
		case 'u':
			return nValidity;
		case 'd':
			return nValidity;
		// A single position. nValidity is ignored, so 0 and 1 in the table give the same result.
		case 'c':
			return 1;
		case '$':
			return 1;
		default:
			// Every type letter used in the table needs a case here. Otherwise getLength throws
			// for that constant, and so does every find call whose scan reaches it.
			throw new RuntimeException("Unknown type " + cType);
		}
	}

}
