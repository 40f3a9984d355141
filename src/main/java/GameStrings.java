/**
 * Holds the game's fixed text and number data as package-visible static arrays that other classes
 * read by index. These are menu labels, help and story paragraphs, quest name and description
 * pairs, tips, shop lines and three integer tables. stageTable has three groups of three seven-int
 * rows. rewardTable has three groups of two three-int rows. shopTable has nine groups of four-int
 * rows, two to ten rows per group. There are no methods or instance state, so nothing must be
 * called first; final fixes only the array references, and package code can still reassign
 * elements.
 */
public final class GameStrings {
    // ─── 菜单项 ──────────────────────────────────────────────────────────────
    static final String[] mainMenu = {
        "新游戏", "继续游戏", "游戏帮助", "游戏关于", "游戏设置", "QQ游戏中心", "退出游戏"};

    /**
     * Two entries, each ending in a full-width colon, so only indexes 0 and 1 are valid for code
     * reading this array.
     */
    static final String[] helpLabels = {
        "游戏音效：", "帮助提示："};

    /**
     * Five entries, the same count as battleHelpTexts and one more than storyTexts, so an index
     * valid here is also valid for battleHelpTexts but not always for storyTexts.
     */
    static final String[] menuCategories = {
        "剧情介绍", "战斗选项", "战斗说明", "游戏特色", "游戏信息"};

    // ─── 帮助 ───────────────────────────────────────────────────────────────
    static final String[] battleHelpTexts = {
        "\u4e00\u6bb5\u4e0d\u4e3a\u4eba\u77e5\u7684\u8eab\u4e16\uff0c\u4e00\u4e9b\u62b9\u4e0d\u53bb\u7684\u56de\u5fc6\uff0c\u53ea\u56e0\u4e3a\u4ed6\u4e0d\u540c\u4e8e\u5e38\u4eba\u7684\u8eab\u4efd\u3002\u611f\u60c5\u8d8a\u6df1\uff0c\u4f24\u7684\u8d8a\u6df1\u3002\u5728\u547d\u8fd0\u9762\u524d\u67f3\u4e91\u5c06\u4f55\u53bb\u4f55\u4ece\uff1f",
        "\u653b\u51fb\uff1a\u4e00\u822c\u7684\u8fd1\u8eab\u653b\u51fb\u3002\n\u6280\u80fd\uff1a\u4f7f\u7528\u534e\u4e3d\u7684\u6280\u80fd\u5bf9\u654c\u4eba\u9020\u6210\u4f24\u5bb3\uff0c\u6216\u4e3a\u5df1\u65b9\u589e\u76ca\u3002\n\u5546\u5e97\uff1a\u6218\u6597\u4e2d\u7684\u5546\u5e97\u53ef\u4ee5\u4fdd\u8bc1\u63d0\u4f9b\u4e00\u4e9b\u5fc5\u8981\u7684\u836f\u54c1\u3002\n\u7269\u54c1\uff1a\u5df1\u65b9\u62e5\u6709\u7684\u5404\u79cd\u836f\u54c1\u5747\u53ef\u4ee5\u4f7f\u7528\u3002\n\u7834\uff1a\u53ef\u4ee5\u77ac\u95f4\u79d2\u6740\u654c\u4eba\u3002",
        "\u89d2\u8272\u6280\u80fd\u53ef\u9020\u6210\u8fde\u51fb\u4f24\u5bb3\uff0c\u6280\u80fd\u7ea7\u522b\u53ef\u4ee5\u901a\u8fc7\u6280\u80fd\u70b9\u6765\u5347\u7ea7\uff0c\u5f53\u7136\u5347\u7ea7\u540e\u7684\u6280\u80fd\u5a01\u529b\u66f4\u5f3a\u3002",
        "\u6251\u6714\u8ff7\u79bb\u7684\u6545\u4e8b\uff0c\u5145\u6ee1\u60ac\u5ff5\u7684\u8eab\u4e16\uff0c\u628a\u4f60\u5e26\u5165\u4e00\u4e2a\u7f8e\u4e3d\u7684\u6545\u4e8b\u4e2d\u3002\u534e\u4e3d\u7684\u8fde\u51fb\u62db\u5f0f\uff0c\u8d85\u5f3a\u7684\u7ec8\u7ed3\u6280\uff0c\u552f\u7f8e\u7684\u52a8\u753b\u548c\u573a\u666f\uff0c\u8ba9\u4f60\u6d41\u8fde\u5fd8\u8fd4\u3002",
        "\u6570\u5b57\u952e5\u548c\u786e\u5b9a\u952e\u5bf9\u8bdd\uff0c\u5de6\u8f6f\u952e\u4eba\u7269\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u7cfb\u7edf\u83dc\u5355\u3002\u4eba\u7269\u83dc\u5355\u4e2d\u5de6\u8f6f\u952e\u548c\u4e2d\u95f4\u786e\u5b9a\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002\n" +
        "\u6570\u5b57\u952e2\u30018\u30014\u30016\u6216\u4e0a\u4e0b\u5de6\u53f3\u5bfc\u822a\u952e\u5206\u522b\u4e3a\u5411\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u79fb\u52a8\u3002"};

    // ─── 剧情 ───────────────────────────────────────────────────────────────
    static final String[] storyTexts = {
        "\u8d22\u5bcc \u540d\u58f0 \u529b\u91cf \u4e16\u754c\u4e0a\u7537\u4eba\u90fd\u60f3\u5f97\u5230\u7684\u4e1c\u897f\uff01",
        "\u6881\u5c71\u7684\u5c71\u8d3c\u4f3c\u4e4e\u62e5\u6709\u4e86\u8fd9\u4e00\u5207\uff01",
        "\u5c71\u8d3c\u7684\u5b9d\u85cf\u5417\uff1f\u90a3\u5230\u5e95\u662f\u4ec0\u4e48\u5462\uff1f\u4e8e\u662f\u5e74\u8f7b\u4eba\u4eec\u68a6\u60f3\u5954\u5411\u4e86\u6881\u5c71\u7684\u5b9d\u85cf\u4e8e\u662f\u5f00\u542f\u4e86\u4e00\u4e2a\u4f1f\u5927\u7684\u5927\u5c71\u8d3c\u65f6\u4ee3\uff01",
        "\u591a\u884c\u4e0d\u4e49\u5fc5\u81ea\u6bd9\uff0c\u5929\u4e0b\u7fa4\u96c4\u51b3\u5b9a\u5408\u529b\u8ba8\u4f10\u5f20\u89d2\uff01\u8fd9\u5929\u4ed6\u7ec8\u4e8e\u88ab\u7fa4\u96c4\u903c\u4e0a\u4e86\u7edd\u8def\u3002"};

    // ─── 关卡 ───────────────────────────────────────────────────────────────
    static final int[][][] stageTable = {
        // stage 0
        {{5, 0, 54, 0, 1, 1, 10}, {5, 1, 54, 1, 1, 1, 10}, {5, 2, 54, 2, 1, 1, 10}},
        // stage 1
        {{6, 0, 16, 3, 6, 0, 1}, {6, 1, 16, 4, 6, 0, 1}, {6, 2, 16, 5, 6, 0, 1}},
        // stage 2
        {{12, 0, 38, 6, 6, 1, 1}, {12, 1, 38, 7, 6, 1, 1}, {12, 2, 38, 8, 6, 1, 1}},
    };

    // ─── 任务 ───────────────────────────────────────────────────────────────
    static final String[][] questList = {
        {"\u8d81\u706b\u6253\u52ab", "\u6218\u6597\u6740\u5f3a\u76d710\u6b21\uff0c\u66ff\u8001\u6c49\u62a5\u4ec7"},
        {"\u6211\u7684\u5076\u50cf", "\u7ed9\u5f3a\u76d7100\u91d1\u6216\u8005\u6218\u6597"},
        {"\u5815\u843d\u4e4b\u5144", "\u662f\u5426\u4e0e\u66f9\u5175\u6218\u6597"}};

    // ─── 商店数据 ───────────────────────────────────────────────────────────
    static final int[][][] shopTable = {
        {{0, 54, 0, 0}, {0, 1, 288, 0}, {0, 54, 1, 0}, {13, 0, 0, 0}, {0, 1, 289, 0}, {0, 54, 2, 0},
         {10, 4, 0, 0}, {0, 1, 290, 0}, {0, 54, 3, 0}, {10, 5, 0, 0}},
        {{0, 54, 1, 0}, {10, 4, 0, 1}},
        {{0, 54, 4, 0}, {6, -2, 0, 0}, {6, -2, 0, 1}, {10, 4, 0, 2}},
        {{0, 16, 1, 0}, {0, 1, 291, 0}, {0, 16, 2, 0}, {13, 1, 0, 0}, {0, 16, 3, 0},
         {10, 5, 1, 0}, {10, 4, 1, 0}},
        {{0, 16, 4, 0}, {0, 1, 292, 0}, {0, 16, 5, 0}, {0, 1, 293, 0},
         {6, -2, 1, 0}, {6, -2, 1, 1}, {10, 4, 1, 2}},
        {{0, 16, 6, 0}, {10, 5, 1, 0}},
        {{0, 38, 0, 0}, {0, 1, 294, 0}, {0, 38, 1, 0}, {13, 2, 0, 0},
         {10, 5, 2, 0}, {10, 4, 2, 1}},
        {{0, 38, 2, 0}, {0, 38, 3, 0}, {6, -2, 2, 0}, {6, -2, 2, 1}, {10, 4, 2, 2}},
        {{0, 38, 4, 0}, {10, 5, 2, 0}},
    };

    // ─── 奖励 ───────────────────────────────────────────────────────────────
    static final int[][][] rewardTable = {
        {{0, 0, 300}, {2, 37, 1}},
        {{0, 0, 300}, {2, 45, 1}},
        {{0, 0, 300}, {2, 61, 1}},
    };
    // ─── 小贴士 ────────────────────────────────────────────────────────────
    static final String[] tipTexts = {
        "\u6cbf\u9014\u6ce8\u610f\u5b9d\u7bb1\uff0c\u4f1a\u6709\u60ca\u559c\u5662\uff01\u3002",
        "\u7ea2\u8272\u5927\u53f9\u53f7\u5904\u4e3a\u5267\u60c5\u89e6\u53d1\u5904\uff0c\u4e0d\u8981\u9519\u8fc7\u4e86\u3002",
        "\u70b9\u51fb\u5de6\u952e\u53ef\u4ee5\u8fdb\u5165\u5e38\u89c4\u83dc\u5355\u3002",
        "\u4efb\u52a1\u83dc\u5355\u4e2d\u53ef\u4ee5\u67e5\u770b\u5f53\u524d\u4efb\u52a1\u3002",
        "\u6ce8\u610f\u591a\u5b58\u6863\uff0c\u5c24\u5176\u5728\u5267\u60c5\u89e6\u53d1\u524d\u3002",
        "\u654c\u4eba\u7ea7\u522b\u8fc7\u9ad8\u65f6\u5207\u52ff\u5192\u9669\u6311\u6218\u3002",
        "\u6267\u884c\u4efb\u52a1\u524d\u6574\u7406\u597d\u968f\u8eab\u88c5\u5907\u836f\u54c1\u3002",
        "\u6cbf\u7740\u5c0f\u53f9\u53f7\u4e00\u8def\u4e0b\u53bb\u5c31\u80fd\u987a\u5229\u5230\u8fbe\u4e3b\u7ebf\u4efb\u52a1\u3002",
        "\u51fa\u6218\u524d\u6ce8\u610f\u66f4\u6362\u4e0a\u6700\u597d\u7684\u88c5\u5907\u3002"};

    // ─── 商店对话 ───────────────────────────────────────────────────────────
    static final String[] shopDialogues = {
        "\u795e\u5175\u5229\u5668\u5e94\u6709\u5c3d\u6709\uff01",
        "\u6211\u5356\u7684\u90fd\u662f\u4e16\u754c\u4e0a\u6700\u597d\u7684\u88c5\u5907\uff0c\u5ba2\u5b98\uff01",
        "\u5ba2\u5b98\u4f60\u597d\uff0c\u4eba\u5728\u6c5f\u6e56\u98d8\uff0c\u54ea\u80fd\u4e0d\u6328\u5200\uff1f\u7528\u4e86\u6211\u7684\u836f\uff0c\u5305\u4f60\u60f3\u6328\u7b2c\u4e8c\u5200\uff01",
        "\u5ba2\u5b98\u4f4f\u5e97\u5417\uff1f1000\u91d1\u4e00\u665a\u4e0a\uff0c20\u7ea7\u4ee5\u4e0b\u514d\u8d39\u3002",
        "\u8981\u662f\u6709\u597d\u7684\u88c5\u5907\uff0c\u4e0d\u6765\u5f3a\u5316\u5c31\u592a\u53ef\u60dc\u4e86"};

    /**
     * Package-private and empty; every member is static, so an instance carries no data and all
     * tables are reachable without creating one.
     */
    GameStrings() {}
}
