// Stand-in for material-intro-screen's SlideFragmentBuilder (see README: stubs/).
package agency.tango.materialintroscreen;

public class SlideFragmentBuilder {
    int backgroundColor;
    int buttonsColor;
    int image;
    String title;
    String description;
    String[] neededPermissions = new String[0];

    public SlideFragmentBuilder backgroundColor(int colorRes) {
        backgroundColor = colorRes;
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int colorRes) {
        buttonsColor = colorRes;
        return this;
    }

    public SlideFragmentBuilder image(int drawableRes) {
        image = drawableRes;
        return this;
    }

    public SlideFragmentBuilder title(String title) {
        this.title = title;
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        this.description = description;
        return this;
    }

    public SlideFragmentBuilder neededPermissions(String[] permissions) {
        neededPermissions = permissions;
        return this;
    }

    public SlideFragment build() {
        return new SlideFragment(this);
    }
}
