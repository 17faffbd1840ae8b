package dialog;

/** STAND-IN (ad module): the texts of the reward dialog. */
public class RewardDialogText {
    String title = "";
    String description = "";
    String cancelText = "";
    String rewardText = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setRewardText(String rewardText) {
        this.rewardText = rewardText;
    }
}
