package app.svip.ui;

/**
 * BaseFragment casts its fragment component to this type, then injects the SVIP tab.
 */
public interface SvipFragmentComponent {

    void injectSvipFragmentMembers(SvipFragment svipFragment);
}
